/*
 * Stand-in for androidx.core's window-insets controller on API 26 to 29, which can't be had in
 * this build; it works as the older one does.
 */
package L;

import android.view.Window;

import D.i;

public final class A0_2 extends z0_2 {
    public A0_2(Window window, i keyboard) {
        super(window, keyboard);
    }
}
