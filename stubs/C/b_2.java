/*
 * Stand-in for androidx.core's ServiceCompat.startForeground, which can't be had in this build.
 */
package C;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

public final class b_2 {
    /** Puts the service in the foreground with its status notification (id 8901) and the manifest's type. */
    public static void o(Service service, Notification notification) {
        service.startForeground(8901, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST);
    }
}
