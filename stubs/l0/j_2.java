/*
 * Stand-in for an androidx.webkit feature entry, which can't be had in this build: b() tells
 * whether the WebView provider supports it.
 */
package l0;

import p0.h0_2;

public final class j_2 {
    private final String feature;

    j_2(String feature) {
        this.feature = feature;
    }

    public boolean b() {
        return h0_2.x(feature);
    }
}
