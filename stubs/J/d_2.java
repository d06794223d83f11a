/*
 * Stand-in for androidx.core helpers (channel settings of the ringing channel, and
 * ContextCompat.startForegroundService), which can't be had in this build.
 */
package J;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.content.Intent;

public final class d_2 {
    public static void D(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }

    public static void v(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    public static void x(NotificationChannel channel) {
        channel.setBypassDnd(true);
    }

    /** Starts a service that will go to the foreground. */
    public static void r(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
