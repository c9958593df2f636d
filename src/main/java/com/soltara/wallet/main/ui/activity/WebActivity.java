/*
 * Shows a web page whose URL and title resource id arrive as the intent extras "url" and "title".
 */
package com.soltara.wallet.main.ui.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soltara.wallet.main.R;

public class WebActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initView() {
        setTitleBar(getIntent().getIntExtra("title", 0));
        WebView webView = findViewById(R.id.wv_aw_webview);
        webView.loadUrl(getIntent().getStringExtra("url"));
        // A plain WebViewClient makes link taps load inside this WebView instead of an external
        // browser.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {}
}
