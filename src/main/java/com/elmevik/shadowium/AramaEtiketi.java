/*
 * Cuts the six-character "arama-" prefix off a notification tag to get the call id, returning null
 * for a null or refused tag or an empty id.
 */
package com.elmevik.shadowium;

import kotlin.text.StringsKt;

/** Bildirim etiketinden ("arama-&lt;id&gt;") arama kimligini cikarir. */
public final class AramaEtiketi {

    /** "arama-12345" -> "12345"; "arama-" veya arama- degilse null. */
    public static String extractTag(String tag) {
        if (tag == null || !StringsKt.startsWith(tag, "arama-", false)) return null;
        String id = tag.substring(6);
        return id.length() > 0 ? id : null;
    }
}
