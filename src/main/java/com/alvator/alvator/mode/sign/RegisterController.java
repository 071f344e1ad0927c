/*
 * The presenter for the registration screen: it sends the SMS code, registers the account and
 * opens the agreement. The constructor registers it as VIPApplication's countdown listener. A
 * successful SMS request starts that countdown, and each onTick redraws the SMS button on the main
 * thread. Registration checks its inputs, sends the request, and on code 0 signs in through
 * LoginPresenterImpl. The view's onRegisterSuccess is called only after that login succeeds.
 */
package com.alvator.alvator.mode.sign;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alvator.alvator.AppUtils;
import com.alvator.alvator.R;
import com.alvator.alvator.bean.RegisterBean;
import com.alvator.alvator.bean.SmsBean;
import com.alvator.alvator.mode.mine.UserAggrement;
import com.alvator.alvator.mvpbase.BaseActivity;
import com.alvator.alvator.mvpbase.VIPApplication;
import com.alvator.alvator.network.ApiService;
import com.alvator.alvator.network.RequestExecutor;
import com.alvator.alvator.network.RetrofitClient;
import com.alvator.alvator.util.DeviceInfo;
import com.alvator.alvator.util.UiUtils;

import rx.Observable;

/**
 * Register's presenter: the SMS code (with the application's first countdown) and the
 * registration, after which the new account signs in as Loging does.
 */
public class RegisterController implements RegisterContract.RegisterPresenter, VIPApplication.CountdownListener {
    /** Marks the SMS code as one for a new account. */
    private static final int IDENTIFICATION_REGISTER = 1;

    private final RegisterContract.RegisterView view;
    private final Context context;
    /**
     * Bound to the main looper, so work posted from onTick runs on the UI thread whatever thread
     * calls it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RegisterController(RegisterContract.RegisterView view, Context context) {
        this.view = view;
        this.context = context;
        ((VIPApplication) context.getApplicationContext()).setCountdownListener(this);
    }

    /** Called on the countdown's timer thread; the button is updated on the main thread. */
    @Override
    public void onTick(final int seconds) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                TextView smsButton = view.getSmsButton();
                // Only a tick of exactly 60 counts as ready, with a blue, clickable button. Any
                // other value, such as 42, shows "42s" on a grey button that cannot be clicked.
                boolean ready = seconds == 60;
                smsButton.setBackgroundResource(ready ? R.drawable.round_blue : R.drawable.round_grey);
                // neverSent picks the label for the ready state: one for the first request,
                // another once a code has been sent.
                smsButton.setText(ready ? (VIPApplication.neverSent ? "获取验证码" : "重新获取") : seconds + "s");
                smsButton.setClickable(ready);
            }
        });
    }

    @Override
    public void sendSms(String phone) {
        // An invalid number stops here, so no request is sent and no countdown starts.
        if (!AppUtils.isPhoneNumber(phone)) {
            UiUtils.showToast(context, "请输入正确的手机号");
            return;
        }
        // A previously typed code is cleared before a new one is requested.
        view.getSmsInput().setText("");
        Observable<SmsBean> call = RetrofitClient.getInstance().create(ApiService.class)
                .sendSmsCodeWithIdentification(AppUtils.encodeToken(""), phone, IDENTIFICATION_REGISTER);
        // The context given to the constructor must be a BaseActivity; any other context fails
        // this cast.
        new RequestExecutor<SmsBean>().requestWithLoading(false, (BaseActivity) context, call, new RequestExecutor.ResultListener() {
            @Override
            public void onSuccess(Object o) {
                SmsBean result = (SmsBean) o;
                // The countdown starts only on code 0, while the server's message is shown in both
                // cases.
                if (result.getCode() == 0) {
                    ((VIPApplication) context.getApplicationContext()).startCountdown();
                }
                UiUtils.showToast(context, result.getMsg());
            }

            @Override
            public void onError(Throwable e) {
                UiUtils.showToast(context, "网络错误");
            }
        });
    }

    @Override
    public void register(final String phone, String sms, final String password) {
        // Checks run in order and only the first failure is reported. An unchecked agreement with
        // a bad phone number shows only the agreement message, and nothing is sent.
        if (!view.getAgreementCheckBox().isChecked()) {
            UiUtils.showToast(context, "请先同意用户协议");
        } else if (!AppUtils.isPhoneNumber(phone)) {
            UiUtils.showToast(context, "请输入正确的手机号");
        } else if (TextUtils.isEmpty(sms)) {
            UiUtils.showToast(context, "请输入验证码");
        } else if (!AppUtils.isValidPassword(password) || password.length() < 6 || password.length() > 16) {
            UiUtils.showToast(context, "请输入6-16位英文数字密码");
        } else {
            Observable<RegisterBean> call = RetrofitClient.getInstance().create(ApiService.class)
                    .register(AppUtils.encodeToken(""), "", DeviceInfo.getSerial(), "2", phone, password, sms);
            new RequestExecutor<RegisterBean>().requestWithLoading(true, (BaseActivity) context, call, new RequestExecutor.ResultListener() {
                @Override
                public void onSuccess(Object o) {
                    RegisterBean result = (RegisterBean) o;
                    if (result.getCode() == 0) {
                        // The same phone and password from the form are used to sign in, so the
                        // user does not type them again.
                        signIn(phone, password);
                    } else {
                        UiUtils.showToast(context, result.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    UiUtils.showToast(context, "网络错误");
                }
            });
        }
    }

    /** The new account signs in through the login presenter, which fills the session. */
    private void signIn(String phone, String password) {
        // A minimal LoginView: only onLoginSuccess does anything, and the other two callbacks stay
        // empty because no screen is attached.
        new LoginPresenterImpl(new LoginContract.LoginView() {
            @Override
            public void onLoginSuccess() {
                view.onRegisterSuccess();
            }

            @Override
            public void setPresenter(LoginContract.LoginPresenter presenter) {
            }

            @Override
            public void initViews(View rootView) {
            }
        }, context).login(phone, password);
    }

    @Override
    public void openAgreement() {
        context.startActivity(new Intent(context, UserAggrement.class));
    }
}
