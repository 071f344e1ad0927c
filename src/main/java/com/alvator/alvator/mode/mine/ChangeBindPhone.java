/*
 * Screen for changing the bound phone number: it shows the logged-in user's current number and
 * runs a 60-second countdown on the SMS request text. The countdown makes the text unclickable
 * while it runs and clickable again when it ends, and onDestroy cancels it. The title's next
 * button only hides the keyboard and shows its own label in a toast.
 */
package com.alvator.alvator.mode.mine;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.prefs.UserSession;
import com.alvator.alvator.util.UiUtils;
import com.alvator.alvator.mvpbase.BaseActivity;

import java.util.Locale;

public class ChangeBindPhone extends BaseActivity implements View.OnClickListener
{
    private ImageView backButton;
    private TextView titleName;
    private TextView nextButton;
    private TextView descriptionText;
    private TextView smsRequestText;

    private UserSession userInfo;
    private CountDownTimer timer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changbindphone);
        userInfo = UserSession.getInstance(this);
        initViews();
    }

    private void initViews()
    {
        backButton = findViewById(R.id.title_back);
        titleName = findViewById(R.id.title_name);
        nextButton = findViewById(R.id.title_next);
        descriptionText = findViewById(R.id.cbp_description);
        smsRequestText = findViewById(R.id.cbp_sms_request);
        smsRequestText.setOnClickListener(this);

        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // The number line is filled only for a logged-in session with a non-empty phone; otherwise
        // the layout's own text stays.
        if (userInfo.loggedIn && !TextUtils.isEmpty(userInfo.phone))
            descriptionText.setText(String.format(Locale.getDefault(), "当前手机号为（86）%1s", userInfo.phone));
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_next:
                hideKeyboard();
                UiUtils.showToast(getApplicationContext(), nextButton.getText().toString());
                break;
            case R.id.cbp_sms_request:
                startCountDown();
                break;
        }
    }

    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive here asks whether any view is active for input, and only then is the keyboard
        // hidden for the window.
        if (imm.isActive())
        {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    private void startCountDown()
    {
        // Making the text unclickable stops a second timer from starting while one is running.
        smsRequestText.setClickable(false);
        this.timer = new CountDownTimer(60 * 1000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                // Integer division drops the fraction, so 59400 ms shows as 59 s.
                int secondsLeft = (int) (millisUntilFinished / 1000);
                smsRequestText.setText(String.format(Locale.getDefault(), "%1s s", secondsLeft));
            }

            @Override
            public void onFinish()
            {
                smsRequestText.setClickable(true);
                smsRequestText.setText("重新获取");
            }
        }.start();
    }

    @Override
    protected void onDestroy()
    {
        // Cancelling stops further onTick and onFinish calls from touching the views of a
        // destroyed activity.
        super.onDestroy();
        if (timer != null)
            timer.cancel();
    }
}
