/*
 * Shows the user agreement layout under a fixed title; the back view is the only listener.
 */
package com.alvator.alvator.mode.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.mvpbase.BaseActivity;

/**
 * 用户协议
 */
public class UserAggrement extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_aggrement);
        ((TextView) findViewById(R.id.title_name)).setText("用户协议");
        findViewById(R.id.title_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only title_back has this listener, so any click here closes the screen.
        finish();
    }
}
