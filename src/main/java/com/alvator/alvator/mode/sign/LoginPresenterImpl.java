/*
 * Presenter for the login screen. It checks the phone and password, sends the login request with
 * the device serial, and on a success code saves the returned profile into UserSession before
 * notifying the view. It also opens the forgot-password screen. The context passed in must be a
 * BaseActivity because requests are run through it.
 */
package com.alvator.alvator.mode.sign;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.alvator.alvator.AppUtils;
import com.alvator.alvator.bean.LoginBean;
import com.alvator.alvator.mvpbase.BaseActivity;
import com.alvator.alvator.network.ApiService;
import com.alvator.alvator.network.RequestExecutor;
import com.alvator.alvator.network.RetrofitClient;
import com.alvator.alvator.prefs.UserSession;
import com.alvator.alvator.util.DeviceInfo;
import com.alvator.alvator.util.Logger;
import com.alvator.alvator.util.UiUtils;

import rx.Observable;

public class LoginPresenterImpl implements LoginContract.LoginPresenter {
    private LoginContract.LoginView view;
    private Context context;

    public LoginPresenterImpl(LoginContract.LoginView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void login(final String phone, final String password) {
        if (!AppUtils.isPhoneNumber(phone)) {
            UiUtils.showToast(context, "请输入正确的手机号");
        } else if (!AppUtils.isValidPassword(password) || password.length() < 6 || password.length() > 16) {
            UiUtils.showToast(context, "请输入6-16位英文数字密码");
        } else {

            ApiService client = RetrofitClient.getInstance().create(ApiService.class);
            Observable<LoginBean> call = null;
            // Any exception thrown while building or starting the request is only printed, and the
            // user sees no toast.
            try {
                call = client.login(AppUtils.encodeToken(""), DeviceInfo.getSerial(), "2", phone, password);
                RequestExecutor<LoginBean> requestExecutor = new RequestExecutor<>();
                requestExecutor.requestWithLoading(true, (BaseActivity) context, call, new RequestExecutor.ResultListener() {
                    @Override
                    public void onSuccess(Object o) {
                        // The analytics sign-in and the push alias are set for every response that
                        // reaches onSuccess, before the result code is checked.
                        MobclickAgent.onProfileSignIn("user_phone", phone);
                        JPushInterface.setAlias(context, 0, phone);
                        LoginBean result = (LoginBean) o;
                        if (result.getCode() == 0) {
                            UiUtils.showToast(context, "登录成功");

                            // Maps response fields to session fields: identifying becomes the
                            // token, face the head image, nickname the name, and uid fills both
                            // uid and userId.
                            saveUserSession(true, phone, result.getData().getIdentifying(), result.getData().getFace(), result.getData().getNickname(), result.getData().getUid());

                            view.onLoginSuccess();
                        } else {
                            UiUtils.showToast(context, result.getMsg());
                        }

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Logger.info("what", "onError: " + throwable.getMessage());
                        UiUtils.showToast(context, "网络错误");
                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void openForgetPassword() {
        // Started from the stored context, so the forgot-password screen opens on top of the login
        // screen.
        Intent intent = new Intent(context, ForgetPassword.class);
        context.startActivity(intent);
    }

    //登录成功后在本地存储用户信息
    private void saveUserSession(boolean loggedIn, String phone, String token, String headUrl, String nickName, String uid) {
        // Overwrites the singleton session's fields and persists them. The three counters reset to
        // "0" and loggedIn is set to true.
        UserSession userSession = UserSession.getInstance(context);
        userSession.uid = uid;
        userSession.phone = phone;
        userSession.token = token;
        userSession.userId = uid;
        userSession.waitNums = "0";
        userSession.ingNums = "0";
        userSession.couponNums = "0";
        userSession.name = nickName;
        userSession.head = headUrl;
        userSession.loggedIn = true;
        userSession.save();
    }
}
