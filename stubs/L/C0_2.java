/*
 * Stand-in for androidx.core's window-insets controller on API 30 and later, which can't be had in
 * this build: it hands on to the platform WindowInsetsController. p is the controller's window.
 */
package L;

import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import D.i;
import p0.h0_2;

public final class C0_2 extends h0_2 {
    private final WindowInsetsController controller;
    public Window p;

    public C0_2(WindowInsetsController controller, i keyboard) {
        this.controller = controller;
    }

    @Override
    public void G() {
        controller.hide(WindowInsets.Type.systemBars());
    }

    @Override
    public void u() {
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    /** Types as the platform numbers them: 1 status, 2 navigation, 4 caption bar. */
    @Override
    public void J(int types) {
        controller.show(types);
    }
}
