/*
 * Finishes at once when started without data; otherwise it loads the URI in a JavaScript-enabled
 * WebView. Setting a plain WebViewClient keeps navigation inside this WebView instead of handing
 * links to another app.
 */
package com.selmefen.sdk;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The in-app browser: shows the link in the starting Intent's data in a WebView, which also
 * follows the links clicked in it.
 */
public class BrowserActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        if (uri == null) {
            finish();
            return;
        }
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(uri.toString());
    }
}
