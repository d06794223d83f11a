package com.elmevik.shadowium;

import java.util.List;

public final class BildirimServisiKt {
    /**
     * Full origins with scheme and host, with no path or trailing slash.
     */
    public static final List allowedOrigins = q1.f_2.z(new String[]{"https://portal.example", "https://app.portal.example"});
}
