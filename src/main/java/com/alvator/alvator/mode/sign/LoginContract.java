/*
 * Login view and presenter interfaces. The presenter checks credentials and opens the reset
 * screen, and the view moves on once login succeeds.
 */
package com.alvator.alvator.mode.sign;

import com.alvator.alvator.mvpbase.BaseContract;
import com.alvator.alvator.mvpbase.BaseView;

public class LoginContract {
    public interface LoginPresenter extends BaseContract {
        void login(String phone, String password);
        void openForgetPassword();
    }

    public interface LoginView extends BaseView<LoginPresenter> {
    void onLoginSuccess();
    }
}
