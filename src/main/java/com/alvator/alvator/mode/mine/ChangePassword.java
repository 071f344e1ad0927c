/*
 * Change-password screen: it checks that all three fields are filled in, then sends them with the
 * session token to the resetPassword endpoint through RequestExecutor. If the response code is 0,
 * the user is sent to the login screen. userSession is fetched in onResume, so it is set before
 * any click reaches onClick. Any other code shows the server's message, and a request failure is
 * logged and shown as a generic network-error toast.
 */
package com.alvator.alvator.mode.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.AppUtils;
import com.alvator.alvator.bean.ChangePsBean;
import com.alvator.alvator.network.ApiService;
import com.alvator.alvator.network.RequestExecutor;
import com.alvator.alvator.network.RetrofitClient;
import com.alvator.alvator.prefs.UserSession;
import com.alvator.alvator.util.Logger;
import com.alvator.alvator.util.UiUtils;
import com.alvator.alvator.mode.sign.Loging;
import com.alvator.alvator.mvpbase.BaseActivity;
import com.alvator.alvator.mvpbase.VIPApplication;

import rx.Observable;

public class ChangePassword extends BaseActivity implements View.OnClickListener
{
    private ImageView backButton;

    private TextView titleName;

    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;

    private Button commitButton;
    private UserSession userSession;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changeps);
        initViews();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Read again on every resume, so the token used at commit comes from the session as of the
        // latest resume.
        userSession = UserSession.getInstance(this);
    }

    private void initViews()
    {
        backButton = findViewById(R.id.title_back);
        titleName = findViewById(R.id.title_name);

        backButton.setVisibility(View.VISIBLE);
        titleName.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(this);
        titleName.setText("修改登录密码");

        oldPasswordEdit = findViewById(R.id.change_phone);
        newPasswordEdit = findViewById(R.id.change_new);
        confirmPasswordEdit = findViewById(R.id.change_confirm);

        commitButton = findViewById(R.id.change_commit);
        commitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.title_back:
                finish();
                break;
            case R.id.change_commit:
                // Fields are checked in the order old, new, confirm; the first empty one shows its
                // prompt and returns, so no request is made.
                if (TextUtils.isEmpty(oldPasswordEdit.getText().toString()))
                {
                    UiUtils.showToast(getApplicationContext(), "请输入原密码");
                    return;
                }
                if (TextUtils.isEmpty(newPasswordEdit.getText().toString()))
                {
                    UiUtils.showToast(getApplicationContext(), "新密码不能为空");
                    return;
                }
                if (TextUtils.isEmpty(confirmPasswordEdit.getText().toString()))
                {
                    UiUtils.showToast(getApplicationContext(), "确认密码不能为空");
                    return;
                }

                // The token goes through AppUtils.encodeToken before it is sent.
                Observable<ChangePsBean> passwordCall = RetrofitClient.getInstance().create(ApiService.class)
                        .resetPassword(AppUtils.encodeToken(userSession.token), oldPasswordEdit.getText().toString(), newPasswordEdit.getText().toString(), confirmPasswordEdit.getText().toString());
                // The listener receives a plain Object, which is cast to ChangePsBean because that
                // is the type the call emits.
                new RequestExecutor<ChangePsBean>().requestWithLoading(true, this, passwordCall, new RequestExecutor.ResultListener()
                {
                    @Override
                    public void onSuccess(Object o)
                    {
                        ChangePsBean bean = (ChangePsBean) o;
                        // Code 0 means success: local user info is cleared and every open activity
                        // is finished, so the login screen becomes the only screen left.
                        if (bean.getCode() == 0)
                        {
                            UiUtils.showToast(ChangePassword.this, "修改成功");
                            clearUserInfo();
                            VIPApplication.finishAllActivities();
                            startActivity(new Intent(ChangePassword.this,Loging.class));
                        } else
                            UiUtils.showToast(ChangePassword.this, bean.getMsg());
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        Logger.info("what",e.getMessage());
                        UiUtils.showToast(ChangePassword.this, "网络错误");
                    }
                });
                break;
        }
    }
}
