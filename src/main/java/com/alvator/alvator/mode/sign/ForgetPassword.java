/*
 * Screen for resetting a forgotten password with a phone number, an SMS code and a new password.
 * Clicks go to a presenter built in onCreate, which calls the server and changes the SMS button
 * through this activity's getters. The button is first styled from static countdown fields in
 * VIPApplication. After that, the presenter updates it as the application reports ticks. onDestroy
 * detaches that listener.
 */
package com.alvator.alvator.mode.sign;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.mvpbase.BaseActivity;
import com.alvator.alvator.mvpbase.VIPApplication;

/**
 * 忘记密码
 */
public class ForgetPassword extends BaseActivity implements View.OnClickListener, ForgetPasswordContract.ForgetPasswordView {
    /**
     * Built in onCreate with this activity as both its view and its context; the presenter casts
     * that context to BaseActivity to run requests.
     */
    private ForgetPasswordContract.ForgetPasswordPresenter presenter;
    private ImageView backButton;
    private TextView saveText, titleView, smsButton;
    private EditText phoneInput, smsInput, passwordInput;
    private Button confirmButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the layout is set. Its constructor registers the presenter with the
        // application as the second countdown listener.
        presenter = new ForgetPasswordPresenterImpl(this, this);
        setContentView(R.layout.activity_forgetpassword);
        initViews(null);

    }


    @Override
    public void setPresenter(ForgetPasswordContract.ForgetPasswordPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void initViews(View view) {
        backButton = (ImageView) findViewById(R.id.title_back);
        saveText = (TextView) findViewById(R.id.title_save);
        titleView = (TextView) findViewById(R.id.title_name);
        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("忘记密码");

        phoneInput = (EditText) findViewById(R.id.forget_phone);
        smsInput = (EditText) findViewById(R.id.forget_sms);
        smsButton = (TextView) findViewById(R.id.forget_sms_req);
        passwordInput = (EditText) findViewById(R.id.forget_password);
        confirmButton = (Button) findViewById(R.id.forget_confirm);

        confirmButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);

        // Matches the button to a countdown that may still be running, because the count lives in
        // static application fields and not in this activity.
        updateSmsButton();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forget_confirm:
                // Passes the phone, the new password and then the code, the order resetPassword
                // declares.
                presenter.resetPassword(phoneInput.getText().toString(), passwordInput.getText().toString(), smsInput.getText().toString());
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.forget_sms_req:
                presenter.sendSms(phoneInput.getText().toString());
                break;
        }
    }

    public void updateSmsButton() {
        // A value of 60 means the count is at its start, so the button is blue and clickable. Any
        // other value, e.g. 42, shows a grey, unclickable "42s".
        if (VIPApplication.secondCountdownSeconds == 60) {
            // Only the label differs: the first-request text while nothing has been sent yet, the
            // retry text afterwards.
            if (VIPApplication.secondNeverSent) {
                smsButton.setBackgroundResource(R.drawable.round_blue);
                smsButton.setText("获取验证码");
                smsButton.setClickable(true);
            } else {
                smsButton.setBackgroundResource(R.drawable.round_blue);
                smsButton.setText("重新获取");
                smsButton.setClickable(true);
            }

        } else {
            smsButton.setBackgroundResource(R.drawable.round_grey);
            smsButton.setText(VIPApplication.secondCountdownSeconds + "s");
            smsButton.setClickable(false);
        }
    }

    @Override
    public TextView getSmsButton() {
        return smsButton;
    }

    @Override
    public EditText getSmsInput() {
        return smsInput;
    }

    @Override
    public void closePage() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // After the base teardown, the application's second countdown listener is set to null, so
        // ticks stop reaching the presenter that drives this activity's views.
        super.onDestroy();
        ((VIPApplication) getApplicationContext()).setSecondCountdownListener(null);
    }
}
