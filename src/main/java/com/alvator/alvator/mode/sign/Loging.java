/*
 * Login screen. The login button goes to LoginPresenterImpl, the forgot link opens the reset
 * screen through the presenter, and the register link launches Register for a result. A successful
 * login or registration starts MainActivity and finishes this activity, so pressing back does not
 * return here.
 */
package com.alvator.alvator.mode.sign;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.mode.MainActivity;
import com.alvator.alvator.mvpbase.BaseActivity;

public class Loging extends BaseActivity implements View.OnClickListener, LoginContract.LoginView {
    private LoginContract.LoginPresenter presenter;

    private EditText accountInput, passwordInput;
    private Button loginButton;
    private TextView forgetButton, registerButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new LoginPresenterImpl(this, this);
        setContentView(R.layout.activity_login);
        initViews(null);
        // Removes the window's background drawable once the content view is in place.
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    public void setPresenter(LoginContract.LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void initViews(View view) {
        accountInput = (EditText) findViewById(R.id.login_account);
        passwordInput = (EditText) findViewById(R.id.login_password);
        loginButton = (Button) findViewById(R.id.login_login);
        forgetButton = (TextView) findViewById(R.id.login_forget);
        registerButton = (TextView) findViewById(R.id.login_register);

        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgetButton.setOnClickListener(this);


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_login:
                presenter.login(accountInput.getText().toString(), passwordInput.getText().toString());
                break;
            case R.id.login_register:
                Intent intent = new Intent(this, Register.class);
                // Request code 22 is the value onActivityResult checks to recognise the
                // registration result.
                startActivityForResult(intent, 22);
                break;
            case R.id.login_forget:
                presenter.openForgetPassword();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Proceeds only when Register returns RESULT_OK with a data intent whose success_register
        // extra is true, as set in Register.onRegisterSuccess. Leaving Register with its back
        // button sets no such result.
        if (resultCode == RESULT_OK && requestCode == 22 && intent != null) {
            if (intent.getBooleanExtra("success_register", false)) {
                Intent next = new Intent(this, MainActivity.class);
                startActivity(next);
                finish();
            }
        }
    }

    @Override
    public void onLoginSuccess() {
        // Finishing after starting MainActivity removes the login screen from the back stack.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
