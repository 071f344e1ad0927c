package com.alvator.alvator.mode;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.mvpbase.BaseActivity;

/**
 * The launcher: a tab bar with the home tab and the Mine tab, each a fragment in main_content.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private TextView homeTab;
    private TextView mineTab;
    private final Fragment[] tabs = new Fragment[2];
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        homeTab = (TextView) findViewById(R.id.main_tab_home);
        mineTab = (TextView) findViewById(R.id.main_tab_mine);
        homeTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        showTab(v.getId() == R.id.main_tab_mine ? 1 : 0);
    }

    private void showTab(int index) {
        if (index == currentTab) {
            return;
        }
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            transaction.hide(tabs[currentTab]);
        }
        if (tabs[index] == null) {
            tabs[index] = createTab(index);
            transaction.add(R.id.main_content, tabs[index]);
        } else {
            transaction.show(tabs[index]);
        }
        transaction.commitAllowingStateLoss();
        currentTab = index;
        int selected = ContextCompat.getColor(this, R.color.text_color_blue);
        int normal = ContextCompat.getColor(this, R.color.text_color_grey);
        homeTab.setTextColor(index == 0 ? selected : normal);
        mineTab.setTextColor(index == 1 ? selected : normal);
    }

    private Fragment createTab(int index) {
        return index == 0 ? new Home() : new Fragment();
    }
}
