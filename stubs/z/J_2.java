/*
 * Stand-in for androidx.core's notification manager wrapper (NotificationManagerCompat), which
 * can't be had in this build: it hands on to the framework's NotificationManager.
 */
package z;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public final class J_2 {
    private final NotificationManager manager;

    public J_2(Context context) {
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Cancels the notification posted under this id and tag. */
    public void a(int id, String tag) {
        manager.cancel(tag, id);
    }

    /** Posts the notification under this tag and id. */
    public void b(String tag, int id, Notification notification) {
        manager.notify(tag, id, notification);
    }
}
