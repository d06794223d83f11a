/*
 * Stand-in for androidx.core's window-insets controller before API 26, which can't be had in this
 * build: it sets the decor view's system UI visibility flags.
 */
package L;

import android.view.View;
import android.view.Window;

import D.i;
import p0.h0_2;

@SuppressWarnings("deprecation")
public class z0_2 extends h0_2 {
    private final Window window;

    public z0_2(Window window, i keyboard) {
        this.window = window;
    }

    private void set(int on, int off) {
        View decor = window.getDecorView();
        decor.setSystemUiVisibility((decor.getSystemUiVisibility() | on) & ~off);
    }

    @Override
    public void G() {
        set(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, 0);
    }

    @Override
    public void u() {
        set(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /** Types: 1 status bar, 2 navigation bar. */
    @Override
    public void J(int types) {
        set(0, ((types & 1) != 0 ? View.SYSTEM_UI_FLAG_FULLSCREEN : 0) | ((types & 2) != 0 ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : 0));
    }
}
