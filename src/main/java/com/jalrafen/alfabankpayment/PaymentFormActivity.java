package com.jalrafen.alfabankpayment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the bank's card form. Reaching the return URL ends it with RESULT_OK; Back ends it with
 * RESULT_CANCELED.
 */
public class PaymentFormActivity extends Activity {
    static final String FORM_URL = "form_url";
    static final String RETURN_URL = "return_url";

    private String returnUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        returnUrl = getIntent().getStringExtra(RETURN_URL);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return finishOn(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                finishOn(url);
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(FORM_URL));
    }

    private boolean finishOn(String url) {
        if (url == null || !url.startsWith(returnUrl)) return false;
        setResult(RESULT_OK);
        finish();
        return true;
    }
}
