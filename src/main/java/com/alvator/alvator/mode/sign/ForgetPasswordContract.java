/*
 * Pairs the forgot-password view and presenter interfaces. The view hands out its SMS button and
 * code field so the presenter can restyle and clear them directly, and the presenter takes the raw
 * input strings.
 */
package com.alvator.alvator.mode.sign;

import android.widget.EditText;
import android.widget.TextView;

import com.alvator.alvator.mvpbase.BaseContract;
import com.alvator.alvator.mvpbase.BaseView;

public class ForgetPasswordContract {

    public interface ForgetPasswordView extends BaseView<ForgetPasswordPresenter> {

        TextView getSmsButton();

        EditText getSmsInput();

        void closePage();
    }

    public interface ForgetPasswordPresenter extends BaseContract{

        void sendSms(String phone);

       void resetPassword(String phone, String password, String sms);
    }
}
