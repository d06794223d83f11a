/*
 * Builds a user-agent string: no identifiers give "Tauri", while ("a", "b") give "Tauri/a/b".
 */
package com.elmevik.shadowium;

import android.text.TextUtils;

public final class Logger {
    public static final class Companion {
        public static String buildUserAgent(String... identifiers) {
            return identifiers.length == 0 ? "Tauri" : "Tauri/" + TextUtils.join("/", identifiers);
        }
    }
}
