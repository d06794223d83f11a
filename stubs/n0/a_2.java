/*
 * Stand-in for androidx.core's notification-channel helper, which can't be had in this build.
 */
package n0;

import android.app.NotificationChannel;

public final class a_2 {
    /** Called before a channel is made; the library's version only makes sure its API class is loaded, so there is nothing to do or return here. */
    public static void h() {
    }

    public static NotificationChannel c(int importance, String id, String name) {
        return new NotificationChannel(id, name, importance);
    }
}
