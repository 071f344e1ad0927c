/*
 * A settings screen whose onClick routes taps by view id. Back closes the screen, two entries open
 * other screens, and sign-out goes to the server. Sign-out runs in a fixed order: the server
 * request comes first, and only a code of 0 clears the local session, drops the push alias and
 * returns to MainActivity. With any other code the user stays signed in and sees the server's
 * message.
 */
package com.alvator.alvator.mode.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alvator.alvator.AppUtils;
import com.alvator.alvator.R;
import com.alvator.alvator.bean.LogOutBean;
import com.alvator.alvator.mode.MainActivity;
import com.alvator.alvator.mvpbase.BaseActivity;
import com.alvator.alvator.network.ApiService;
import com.alvator.alvator.network.RequestExecutor;
import com.alvator.alvator.network.RetrofitClient;
import com.alvator.alvator.prefs.UserSession;
import com.alvator.alvator.util.UiUtils;

import rx.Observable;

/**
 * Settings, opened from Mine: the ways into ChangePassword and ChangeBindPhone, and signing out.
 */
public class PrivateSet extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privateset);
        View back = findViewById(R.id.title_back);
        TextView title = (TextView) findViewById(R.id.title_name);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.set_title);
        back.setOnClickListener(this);
        findViewById(R.id.set_password).setOnClickListener(this);
        findViewById(R.id.set_phone).setOnClickListener(this);
        findViewById(R.id.set_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.set_password:
                startActivity(new Intent(this, ChangePassword.class));
                break;
            case R.id.set_phone:
                startActivity(new Intent(this, ChangeBindPhone.class));
                break;
            case R.id.set_logout:
                logout();
                break;
        }
    }

    /** Ends the session on the server, then on the device, and goes back to the launcher signed out. */
    private void logout() {
        // Sends the stored session token, encoded the same way as in the other requests.
        Observable<LogOutBean> call = RetrofitClient.getInstance().create(ApiService.class)
                .logout(AppUtils.encodeToken(UserSession.getInstance(this).token));
        new RequestExecutor<LogOutBean>().requestWithLoading(true, this, call, new RequestExecutor.ResultListener() {
            @Override
            public void onSuccess(Object o) {
                LogOutBean bean = (LogOutBean) o;
                if (bean.getCode() == 0) {
                    // Local data is cleared only after the server confirms, so a failed request
                    // leaves the device still signed in.
                    clearUserInfo();
                    // Removes this device's JPush alias so pushes meant for the signed-out account
                    // stop arriving here.
                    JPushInterface.deleteAlias(PrivateSet.this, 0);
                    // If MainActivity is already in the task, the activities above it are finished
                    // and that instance receives the intent instead of a new one being created.
                    startActivity(new Intent(PrivateSet.this, MainActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    finish();
                } else {
                    // Non-zero code: nothing local changes and the server's message is shown.
                    UiUtils.showToast(PrivateSet.this, bean.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                UiUtils.showToastResource(PrivateSet.this, R.string.request_error);
            }
        });
    }
}
