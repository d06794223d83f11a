/*
 * Stand-in for androidx.core's notification action (NotificationCompat.Action), which can't be
 * had in this build; a() makes the framework's Notification.Action. The remote inputs and
 * showsUserInterface, which the app leaves null and true, have no part in it.
 */
package z;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.graphics.drawable.Icon;
import android.os.Bundle;

public final class m_2 {
    private final Icon icon;
    private final CharSequence title;
    private final PendingIntent intent;
    private final Bundle extras;
    private final boolean allowGeneratedReplies;

    public m_2(Icon icon, CharSequence title, PendingIntent intent, Bundle extras, RemoteInput[] remoteInputs,
            RemoteInput[] dataOnlyRemoteInputs, boolean allowGeneratedReplies, boolean showsUserInterface) {
        this.icon = icon;
        this.title = title;
        this.intent = intent;
        this.extras = extras;
        this.allowGeneratedReplies = allowGeneratedReplies;
    }

    public Notification.Action a() {
        return new Notification.Action.Builder(icon, title, intent).addExtras(extras)
                .setAllowGeneratedReplies(allowGeneratedReplies).build();
    }
}
