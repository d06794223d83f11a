/*
 * Stand-in for androidx.core's notification builder (NotificationCompat.Builder), which can't be
 * had in this build. Callers fill its fields; a() builds the Notification through the framework's
 * Notification.Builder.
 */
package z;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import java.util.ArrayList;
import java.util.function.Supplier;

public final class p_2 {
    private final Context context;
    private final String channelId;
    private Supplier<? extends Notification.Style> style;

    /** The notification being built: its icon and flags. */
    public final Notification w = new Notification();
    public CharSequence e;
    public CharSequence f;
    public PendingIntent g;
    /** Full-screen intent. */
    public PendingIntent h;
    public int j;
    public String p;
    public int s;
    /** Timeout in milliseconds; 0 for none. */
    public long u;
    public boolean x;
    public final ArrayList<m_2> b = new ArrayList<>();

    public p_2(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    /** The text to store in a field of the builder. */
    public static CharSequence b(CharSequence text) {
        return text;
    }

    /** Sets or clears a Notification flag. */
    public void c(int flag, boolean on) {
        if (on) {
            w.flags |= flag;
        } else {
            w.flags &= ~flag;
        }
    }

    public void d(Supplier<? extends Notification.Style> style) {
        this.style = style;
    }

    @SuppressWarnings("deprecation")
    public Notification a() {
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(w.icon)
                .setContentTitle(e)
                .setContentText(f)
                .setContentIntent(g)
                .setPriority(j)
                .setCategory(p)
                .setVisibility(s);
        if (h != null) {
            builder.setFullScreenIntent(h, (w.flags & Notification.FLAG_HIGH_PRIORITY) != 0);
        }
        if (u > 0) {
            builder.setTimeoutAfter(u);
        }
        if (x) {
            builder.setSilent(true);
        }
        if (style != null) {
            builder.setStyle(style.get());
        }
        for (m_2 action : b) {
            builder.addAction(action.a());
        }
        Notification notification = builder.build();
        notification.flags |= w.flags;
        return notification;
    }
}
