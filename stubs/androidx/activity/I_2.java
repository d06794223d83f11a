/*
 * Stand-in for androidx.activity's SystemBarStyle, which can't be had in this build: the bar's
 * colour on a light (a) and a dark (b) theme, the night mode it was made for (c; 0 follows the
 * system, which then keeps the bar's contrast) and the detector of a dark theme (d).
 */
package androidx.activity;

public final class I_2 {
    public final int a;
    public final int b;
    public final int c;
    public final H_2 d;

    public I_2(int lightScrim, int darkScrim, int nightMode, H_2 detector) {
        this.a = lightScrim;
        this.b = darkScrim;
        this.c = nightMode;
        this.d = detector;
    }
}
