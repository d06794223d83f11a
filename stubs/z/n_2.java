/*
 * Stand-in for androidx.core's big-text style (NotificationCompat.BigTextStyle), which can't be
 * had in this build: f is the text shown when the notification is expanded.
 */
package z;

import android.app.Notification;

import java.util.function.Supplier;

public final class n_2 implements Supplier<Notification.Style> {
    public CharSequence f;

    public n_2(int unused) {
    }

    @Override
    public Notification.Style get() {
        return new Notification.BigTextStyle().bigText(f);
    }
}
