/*
 * Stand-in for two androidx classes that R8 merged under this name and that can't be had in this
 * build: the window-insets controller (G hides the system bars, u lets them return by a swipe,
 * J shows the bars of the given types) and the WebView feature check x.
 */
package p0;

import l0.l_2;

public abstract class h0_2 {
    public abstract void G();

    public abstract void u();

    public abstract void J(int types);

    /** Whether the WebView provider supports the feature. */
    public static boolean x(String feature) {
        return l_2.a.features.contains(feature);
    }
}
