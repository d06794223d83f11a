/*
 * Stand-in for androidx.core's call style (NotificationCompat.CallStyle), which can't be had in
 * this build: call type e (1, incoming, is the type the app sets), caller f, answer intent g,
 * decline intent h.
 */
package z;

import android.app.Notification;
import android.app.PendingIntent;

import java.util.function.Supplier;

public final class u_2 implements Supplier<Notification.Style> {
    public int e;
    public L_2 f;
    public PendingIntent g;
    public PendingIntent h;

    @Override
    public Notification.Style get() {
        return Notification.CallStyle.forIncomingCall(f.a(), h, g);
    }
}
