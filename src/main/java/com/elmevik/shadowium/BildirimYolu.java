/*
 * Checks the in-app path a notification carries before it is appended to the portal origin, and
 * quotes strings for the scripts sent to the page.
 */
package com.elmevik.shadowium;

import org.json.JSONObject;

public final class BildirimYolu {

    /**
     * The path itself when it is an in-app path: one leading "/" (not "//", which would name
     * another host) and no backslash, space or control character; otherwise null.
     */
    public static String validPath(String path) {
        if (path == null || !path.startsWith("/") || path.startsWith("//")) return null;
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (c == '\\' || c == ' ' || Character.isISOControl(c)) return null;
        }
        return path;
    }

    /** The string as a JSON string literal, quotes included. */
    public static String quoteJson(String str) {
        return JSONObject.quote(str);
    }
}
