/*
 * Stand-in for the androidx.core channel helpers that BildirimServisi.onCreate calls, which can't
 * be had in this build: c, v and y make its three channels, the others make one setting each.
 */
package I;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class d_2 {
    /** The quiet channel of the connection status. */
    public static NotificationChannel c() {
        return new NotificationChannel("shadowium_servis", "Baglanti durumu", NotificationManager.IMPORTANCE_LOW);
    }

    /** The channel of plain messages. */
    public static NotificationChannel v() {
        return new NotificationChannel("shadowium_mesaj", "Mesajlar", NotificationManager.IMPORTANCE_DEFAULT);
    }

    /** The channel of a call whose screen is showing, so it stays silent. */
    public static NotificationChannel y() {
        return new NotificationChannel("shadowium_arama_ekran", "Arama ekrani", NotificationManager.IMPORTANCE_HIGH);
    }

    public static void n(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static void x(NotificationChannel channel) {
        channel.setSound(null, null);
    }

    public static void z(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    public static void A(NotificationChannel channel) {
        channel.enableLights(false);
    }

    public static void B(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    public static void C(NotificationChannel channel) {
        channel.setSound(null, null);
    }

    public static void D(NotificationChannel channel) {
        channel.enableVibration(false);
    }
}
