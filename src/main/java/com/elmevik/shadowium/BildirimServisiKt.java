/*
 * Holds a constant two-entry list of HTTPS origin strings.
 */
package com.elmevik.shadowium;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class BildirimServisiKt {
    public static final List<String> allowedOrigins = CollectionsKt.listOf(new String[]{"https://portal.example", "https://app.portal.example"});
}
