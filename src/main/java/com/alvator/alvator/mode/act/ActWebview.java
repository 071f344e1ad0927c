/*
 * Shows one page in a WebView, with a back button in the title bar that closes the screen. Callers
 * open it through start, which puts the address in the url extra that onCreate reads.
 */
package com.alvator.alvator.mode.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvator.alvator.R;
import com.alvator.alvator.mvpbase.BaseActivity;

/**
 * Shows one page (the url extra) in a WebView.
 */
public class ActWebview extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        View back = findViewById(R.id.title_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.webview);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * Pass the full address; it travels as the url extra.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, ActWebview.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
