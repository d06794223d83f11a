/*
 * Bridges WebView scripts to native code: postMessage is exposed to page JavaScript and passes
 * each non-null string, together with the client's label, to the native ipc method.
 */
package com.elmevik.shadowium;

import android.webkit.JavascriptInterface;

public final class Ipc {

    public final RustWebViewClient webViewClient;

    static {
        // Loaded once when the class initialises, before any ipc call can run.
        System.loadLibrary("shadowium_lib");
    }

    public Ipc(RustWebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }

    @JavascriptInterface
    public final void postMessage(String message) {
        // Null messages are dropped and never reach native code.
        if (message != null) {
            ipc(this.webViewClient.label, message);
        }
    }

    private final native void ipc(String channel, String message);

    public static final class Companion {}
}
