/*
 * Hosts two tabs, home and Mine, as fragments in main_content. Each fragment is created on first
 * use and afterwards hidden or shown, never recreated. A receiver limited by the app's broadcast
 * permission signs the user out when a log-out broadcast arrives. The activity is the
 * application's notify callback only while resumed, so pushed messages appear as toasts on the
 * visible screen. A notify_message in the launch intent is shown once at creation.
 */
package com.alvator.alvator.mode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alvator.alvator.R;
import com.alvator.alvator.mode.mine.Mine;
import com.alvator.alvator.mode.sign.Loging;
import com.alvator.alvator.mvpbase.BaseActivity;
import com.alvator.alvator.mvpbase.VIPApplication;
import com.alvator.alvator.network.RequestExecutor;
import com.alvator.alvator.prefs.UserSession;
import com.alvator.alvator.util.UiUtils;

/**
 * The launcher: a tab bar with the home tab and the Mine tab, each a fragment in main_content.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, VIPApplication.NotifyCallback {
    private TextView homeTab;
    private TextView mineTab;
    /**
     * Index 0 is home and 1 is Mine; a slot stays null until that tab is first shown.
     */
    private final Fragment[] tabs = new Fragment[2];
    /**
     * -1 means no tab is shown yet, so the first showTab hides nothing and never takes the early
     * return.
     */
    private int currentTab = -1;
    // A log-out push while the app is in the foreground: sign out as a request answered with code 5 does.
    private final BroadcastReceiver logOutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UiUtils.showToast(MainActivity.this, intent.getStringExtra("notify_message"));
            // Closes this screen, clears the stored user, drops the push alias and opens the
            // sign-in screen.
            finish();
            new RequestExecutor<Object>().clearUserData(UserSession.getInstance(MainActivity.this));
            JPushInterface.deleteAlias(MainActivity.this, 0);
            startActivity(new Intent(MainActivity.this, Loging.class));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        homeTab = (TextView) findViewById(R.id.main_tab_home);
        mineTab = (TextView) findViewById(R.id.main_tab_mine);
        homeTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);
        showTab(0);
        // Only senders holding BROADCAST_PERMISSION can reach the receiver; onDestroy unregisters
        // it to match this call.
        registerReceiver(logOutReceiver, new IntentFilter("NOTIFY_LOG_OUT_BROADCAST"), VIPApplication.BROADCAST_PERMISSION, null);
        String message = getIntent().getStringExtra("notify_message");
        // Shows a message that came with the intent that started this activity.
        if (!TextUtils.isEmpty(message)) {
            onNotify(message);
        }
    }

    @Override
    protected void onResume() {
        // Set here and cleared in onPause, so only the visible activity receives messages.
        super.onResume();
        ((VIPApplication) getApplication()).setNotifyCallback(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((VIPApplication) getApplication()).setNotifyCallback(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(logOutReceiver);
    }

    @Override
    public void onNotify(String message) {
        UiUtils.showToast(this, message);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the Mine tab selects home.
        showTab(v.getId() == R.id.main_tab_mine ? 1 : 0);
    }

    private void showTab(int index) {
        // Tapping the tab that is already shown does nothing.
        if (index == currentTab) {
            return;
        }
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            transaction.hide(tabs[currentTab]);
        }
        // The first visit adds the fragment; later visits show the same instance, so its state is
        // kept.
        if (tabs[index] == null) {
            tabs[index] = createTab(index);
            transaction.add(R.id.main_content, tabs[index]);
        } else {
            transaction.show(tabs[index]);
        }
        // Allows a switch after onSaveInstanceState instead of throwing, though the change may be
        // lost if the activity is restored.
        transaction.commitAllowingStateLoss();
        currentTab = index;
        // The selected tab's text turns blue and the other turns grey.
        int selected = ContextCompat.getColor(this, R.color.text_color_blue);
        int normal = ContextCompat.getColor(this, R.color.text_color_grey);
        homeTab.setTextColor(index == 0 ? selected : normal);
        mineTab.setTextColor(index == 1 ? selected : normal);
    }

    private Fragment createTab(int index) {
        return index == 0 ? new Home() : new Mine();
    }
}
