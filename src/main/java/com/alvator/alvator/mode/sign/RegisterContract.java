/*
 * Register view and presenter interfaces. The view exposes its SMS button, code field and
 * agreement checkbox for the presenter to change or read. register takes the phone, then the code,
 * then the password.
 */
package com.alvator.alvator.mode.sign;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alvator.alvator.mvpbase.BaseContract;
import com.alvator.alvator.mvpbase.BaseView;

public class RegisterContract {
    public interface RegisterPresenter extends BaseContract {
        void sendSms(String phone);
        void register(String phone, String sms, String password);
        void openAgreement();
    }

    public interface RegisterView extends BaseView<RegisterPresenter> {
        TextView getSmsButton();

        EditText getSmsInput();

        void onRegisterSuccess();

        CheckBox getAgreementCheckBox();
    }
}
