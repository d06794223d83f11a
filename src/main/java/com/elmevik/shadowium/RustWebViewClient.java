/*
 * WebViewClient of the app's single window; label names that window to the native core.
 */
package com.elmevik.shadowium;

import android.webkit.WebViewClient;

public class RustWebViewClient extends WebViewClient {
    public final String label = "main";
}
