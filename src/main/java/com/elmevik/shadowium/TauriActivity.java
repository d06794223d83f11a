/*
 * Base of the app's WebView activity: it creates the RustWebView with its RustWebViewClient, shows
 * it as the content view, hands it to onWebViewCreate and loads the portal.
 */
package com.elmevik.shadowium;

import android.os.Bundle;

import androidx.activity.o_2;

public class TauriActivity extends o_2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RustWebView webView = new RustWebView(this, new RustWebViewClient());
        this.setContentView(webView);
        // Subclasses add their bridges here, before the first page load.
        this.onWebViewCreate(webView);
        webView.loadUrl("https://portal.example/");
    }

    public void onWebViewCreate(RustWebView webView) {
    }
}
