/*
 * Shows a single web page, taken from the url extra of the launching intent, in a WebView with
 * JavaScript, DOM storage and geolocation turned on; LoginActivity opens it for its terms and
 * privacy links. The back control just calls onBackPressed. Settings are applied before loadUrl so
 * the first page load already uses them.
 */
package com.lorreria.nifubufu.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.lorreria.nifubufu.R;

public class WebViewActivity extends BaseActivity {

    private WebView webView;

    private void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        //设置WebView支持与js交互
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        // The WebView stores no passwords or form entries.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);

        // setMixedContentMode and CookieManager.setAcceptThirdPartyCookies exist only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an https page load http subresources instead of blocking them.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);// 关键点
            CookieManager cookieManager = CookieManager.getInstance();
            // Third-party cookies are accepted only for this WebView, set through the shared
            // CookieManager.
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webView = findViewById(R.id.rwebview);
        findViewById(R.id.rwebback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initWebSettings();
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
    }
}
