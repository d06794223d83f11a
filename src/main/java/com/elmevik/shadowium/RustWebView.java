/*
 * The app's WebView: JavaScript on, its client set, and the native ipc bridge exposed to pages as
 * window.ipc.
 */
package com.elmevik.shadowium;

import android.content.Context;
import android.webkit.WebView;

public class RustWebView extends WebView {

    public RustWebView(Context context, RustWebViewClient webViewClient) {
        super(context);
        this.getSettings().setJavaScriptEnabled(true);
        this.setWebViewClient(webViewClient);
        this.addJavascriptInterface(new Ipc(webViewClient), "ipc");
    }
}
