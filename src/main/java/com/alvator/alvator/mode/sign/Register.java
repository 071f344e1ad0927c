/*
 * Registration screen that collects a phone number, SMS code, password and an agreement checkbox.
 * Clicks on register and send-code go to RegisterController, which is built with this activity as
 * both view and context. The agreement link opens UserAggrement directly. The SMS button reads the
 * application's countdownSeconds and neverSent fields, not the second-prefixed ones the
 * forgot-password screen uses. On success it returns a success_register flag to its caller through
 * setResult and finishes.
 */
package com.alvator.alvator.mode.sign;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.mode.mine.UserAggrement;
import com.alvator.alvator.mvpbase.BaseActivity;
import com.alvator.alvator.mvpbase.VIPApplication;

/**
 * 注册页面
 */
public class Register extends BaseActivity implements View.OnClickListener, RegisterContract.RegisterView {
    private RegisterContract.RegisterPresenter presenter;
    private ImageView backButton;
    private TextView saveText, titleView, smsButton, agreementText;
    private EditText phoneInput, smsInput, passwordInput;
    private Button registerButton;
    private CheckBox agreementCheckBox;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Receives this activity both as its view and as its context.
        presenter = new RegisterController(this, this);
        setContentView(R.layout.activity_register);
        // Widgets are bound here rather than in initViews.
        bindViews();
    }

    private void bindViews() {
        agreementCheckBox = (CheckBox) findViewById(R.id.register_is_agreement);
        backButton = (ImageView) findViewById(R.id.title_back);
        saveText = (TextView) findViewById(R.id.title_save);
        titleView = (TextView) findViewById(R.id.title_name);
        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("一键注册");

        phoneInput = (EditText) findViewById(R.id.register_phone);
        smsInput = (EditText) findViewById(R.id.register_sms);
        smsButton = (TextView) findViewById(R.id.register_sms_req);
        passwordInput = (EditText) findViewById(R.id.register_password);
        agreementText = (TextView) findViewById(R.id.register_agreement);
        registerButton = (Button) findViewById(R.id.register_register);

        registerButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        agreementText.setOnClickListener(this);

        // Shows the current countdown state at once, because the count is held in static
        // application fields and may still be running.
        updateSmsButton();
    }

    @Override
    public void setPresenter(RegisterContract.RegisterPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void initViews(View view) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_register:
                // The order here is phone, code, password, unlike resetPassword's phone, password,
                // code.
                presenter.register(phoneInput.getText().toString(), smsInput.getText().toString(), passwordInput.getText().toString());
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.register_sms_req:
                presenter.sendSms(phoneInput.getText().toString());
                break;
            case R.id.register_agreement:
                // Opens the agreement page directly instead of through the presenter's
                // openAgreement.
                Intent intent = new Intent(this, UserAggrement.class);
                startActivity(intent);
                break;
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
    public void onRegisterSuccess() {
        // Loging checks this extra together with request code 22 and RESULT_OK before moving on to
        // MainActivity.
        Intent intent = new Intent();
        intent.putExtra("success_register", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public CheckBox getAgreementCheckBox() {
        return agreementCheckBox;
    }

    /**
     * 显示 发送验证码按钮
     */
    public void updateSmsButton() {
        // 60 means the count is at its start and the button is enabled. Any other value, e.g. 15,
        // shows a grey, unclickable "15s".
        if (VIPApplication.countdownSeconds == 60) {
            if (VIPApplication.neverSent) {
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
            smsButton.setText(VIPApplication.countdownSeconds + "s");
            smsButton.setClickable(false);
        }
    }

    @Override
    protected void onDestroy() {
        // After the base teardown, the application's countdown listener is set to null, so ticks
        // stop reaching this finished screen.
        super.onDestroy();
        ((VIPApplication) getApplicationContext()).setCountdownListener(null);
    }


}
