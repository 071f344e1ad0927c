/*
 * Validates the forgot-password form, sends the SMS-code and reset requests through
 * RequestExecutor, and drives the SMS button's countdown display. At construction it registers
 * itself with VIPApplication as the second countdown listener. The application then calls onTick,
 * which records the seconds and posts a message code to CountdownHandler, and the handler restyles
 * the button through the view's getters. A successful SMS request starts that countdown and stores
 * the phone. A successful reset clears the login fields in UserSession and closes the page.
 */
package com.alvator.alvator.mode.sign;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.alvator.alvator.AppUtils;
import com.alvator.alvator.R;
import com.alvator.alvator.bean.ForgetBean;
import com.alvator.alvator.bean.SmsBean;
import com.alvator.alvator.mvpbase.BaseActivity;
import com.alvator.alvator.mvpbase.VIPApplication;
import com.alvator.alvator.network.ApiService;
import com.alvator.alvator.network.RequestExecutor;
import com.alvator.alvator.network.RetrofitClient;
import com.alvator.alvator.prefs.UserSession;
import com.alvator.alvator.util.Logger;
import com.alvator.alvator.util.UiUtils;
import com.alvator.alvator.util.WeakHandler;

import rx.Observable;

public class ForgetPasswordPresenterImpl implements ForgetPasswordContract.ForgetPasswordPresenter, VIPApplication.CountdownListener {
    private Context context;
     private ForgetPasswordContract.ForgetPasswordView view;

    /**
     * Last value passed to onTick. The handler reads it when it processes message 2, so the count
     * is not carried inside the message.
     */
    private int countdownSeconds;

    private UserSession userSession;
    private CountdownHandler handler;

    public ForgetPasswordPresenterImpl(ForgetPasswordContract.ForgetPasswordView view, Context context){
        this.view = view;
        this.context = context;
        // The handler is created with the context as its target and reads the view and
        // countdownSeconds from this presenter.
        handler = new CountdownHandler(context);
        ((VIPApplication) context.getApplicationContext()).setSecondCountdownListener(this);
    }

    @Override
    public void onTick(int seconds) {
        countdownSeconds = seconds;
        // Codes 0, 1 and 2 match the three states of the activity's updateSmsButton: first
        // request, retry, and counting.
        if (seconds == 60) {
            if (VIPApplication.secondNeverSent) {
                handler.sendEmptyMessage(0);
            } else {
                handler.sendEmptyMessage(1);
            }
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void resetPassword(String phone, String password, String sms) {
        // The checks stop at the first failure and show one toast. The order is phone format, then
        // a non-empty code, then the password rule and a length of 6 to 16. For example, a
        // 5-character password fails the length test.
        if (!AppUtils.isPhoneNumber(phone))
            UiUtils.showToast(context, "请输入正确的手机号");
        else if (TextUtils.isEmpty(sms))
            UiUtils.showToast(context, "请输入验证码");
        else if (!AppUtils.isValidPassword(password) || password.length() < 6 || password.length() > 16) {
            UiUtils.showToast(context, "请输入6-16位密码");
        } else {
            // The reset request sends the phone, new password and code. The context must be a
            // BaseActivity for the cast below.
            Observable<ForgetBean> forgetBeanObservable = RetrofitClient.getInstance().create(ApiService.class).forgetPassword(AppUtils.encodeToken(""), phone, password, sms);
            RequestExecutor requestExecutor = new RequestExecutor();
            requestExecutor.requestWithLoading(true, (BaseActivity) context, forgetBeanObservable, new RequestExecutor.ResultListener() {
                @Override
                public void onSuccess(Object o) {
                    ForgetBean result = (ForgetBean) o;
                    // Code 0 means success. Any other code shows the server's message and leaves
                    // the page open.
                    if (result.getCode() == 0) {
                        UiUtils.showToast(context, "修改成功");
                        // Afterwards the stored session no longer holds the old token or the
                        // logged-in flag.
                        clearUserSession();
                        view.closePage();
                    } else {
                        UiUtils.showToast(context, result.getMsg());
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    UiUtils.showToast(context, "网络错误");
                }
            });


        }
    }

    @Override
    public void sendSms(String phone) {
        // Runs the same phone-format check as resetPassword before any request is made.
        if (!AppUtils.isPhoneNumber(phone)) {
            UiUtils.showToast(context, "请输入正确的手机号");
        } else {
        // Clears any code typed earlier before a new one is requested.
        view.getSmsInput().setText("");
        Observable<SmsBean> smsBeanObservable = RetrofitClient.getInstance().create(ApiService.class).sendSmsCode(AppUtils.encodeToken(""), phone);
        RequestExecutor requestExecutor = new RequestExecutor();
        requestExecutor.requestWithLoading(false, (BaseActivity) context, smsBeanObservable, new RequestExecutor.ResultListener() {
            @Override
            public void onSuccess(Object o) {
                SmsBean result = (SmsBean) o;
                // The countdown starts only after the server accepts the request. A failed or
                // rejected send leaves the button clickable.
                if (result.getCode() == 0) {
                    ((VIPApplication) context.getApplicationContext()).startSecondCountdown();
                    UiUtils.showToast(context, result.getMsg());
                    // Saves the phone number into the persisted session.
                    userSession = UserSession.getInstance(context);
                    userSession.phone = phone;
                    userSession.save();
                } else {
                    UiUtils.showToast(context, result.getMsg());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.info("what", "onError: "+ throwable.getMessage());
                UiUtils.showToast(context, "网络错误");
            }
        });
        }
    }

    /**
     * Applies one of the three button states chosen by onTick. The view is fetched on each call,
     * so it must still exist when a message arrives.
     */
    private class CountdownHandler extends WeakHandler {

        public CountdownHandler(Object target) {
            super(target);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    view.getSmsButton().setBackgroundResource(R.drawable.round_blue);
                    view.getSmsButton().setText("获取验证码");
                    view.getSmsButton().setClickable(true);
                    break;
                case 1:
                    view.getSmsButton().setBackgroundResource(R.drawable.round_blue);
                    view.getSmsButton().setText("重新获取");
                    view.getSmsButton().setClickable(true);
                    break;
                case 2:
                    view.getSmsButton().setBackgroundResource(R.drawable.round_grey);
                    // Shows the latest recorded count, e.g. "37s", greyed out and unclickable
                    // while counting.
                    view.getSmsButton().setText(countdownSeconds + "s");
                    view.getSmsButton().setClickable(false);
                    break;
            }
        }
    }

    /**
     * Resets only the login-related fields and persists them; the phone and other fields keep
     * their values.
     */
    private void clearUserSession(){
        userSession = UserSession.getInstance(context);
        userSession.loggedIn=false;
        userSession.token="";
        userSession.name="";
        userSession.head="";
        userSession.save();
    }
}
