/*
 * Receives the page's answer to the shadowium-bildirim-tik event: unless the page cancelled it
 * ("true"), the WebView loads the notification's target.
 */
package com.elmevik.shadowium;

import android.webkit.ValueCallback;
import android.webkit.WebView;

public final class JsEvaluationCallback implements ValueCallback<String> {
    private final WebView webView;
    private final String target;

    public JsEvaluationCallback(WebView webView, String target) {
        this.webView = webView;
        this.target = target;
    }

    @Override
    public void onReceiveValue(String value) {
        if (!"true".equals(value)) {
            webView.loadUrl(target);
        }
    }
}
