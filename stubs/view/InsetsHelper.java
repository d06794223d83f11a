/*
 * Stand-in for androidx.core's ViewCompat.setOnApplyWindowInsetsListener, which can't be had in
 * this build.
 */
package view;

import android.view.View;

public final class InsetsHelper {
    public static void setListener(View view, View.OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener);
    }
}
