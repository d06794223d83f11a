/*
 * Runnable whose kind selects one of three jobs. Kind 0 runs a long-lived loop that keeps a
 * cookie-authenticated event-stream connection open for BildirimServisi. Kind 1 ends a call on
 * GelenAramaActivity, with an optional notification. Any other kind runs a script in the main
 * WebView. The loop reads the session cookie, calls connectStream, and uses the returned Sonuc to
 * decide whether to stop, retry after a backoff, or reconnect at once. connectStream publishes the
 * open connection through servis.activeConnection while it runs and always clears and disconnects it.
 */
package com.elmevik.shadowium

import android.content.Context
import android.os.PowerManager
import android.util.Log
import android.webkit.CookieManager
import java.net.HttpURLConnection
import java.net.URL

class TaskRunner(val kind: Int, val payload: Any) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val servis = payload as BildirimServisi;
                var gecikme = 3000L;

                // Each pass makes one connection attempt. Only a KOPTU result waits before the
                // next pass.
                while (servis.running.get()) {
                val kukiler = try {
                    CookieManager.getInstance().getCookie("https://app.service.example")
                        ?.takeIf { it.contains("shadowium_session=") }
                } catch (e: Exception) {
                    Log.w("ShadowiumKanali", "cerez okunamadi: ${e.message}"); null
                }

                val sonuc = if (kukiler == null) {
                    servis.updateStatus("Giris bekleniyor");
                    BildirimServisi.Sonuc.KOPTU
                } else {
                    val akis = "https://app.service.example/api/native/akis?cihazId=" +
                        CihazKimligi.INSTANCE.getDeviceId(servis) + "&platform=android";
                    connectStream(servis, akis, kukiler)
                };

                // DUR, which comes from a 401, or a cleared running flag ends the job. stopListening is
                // also called when the loop exits normally.
                if (sonuc == BildirimServisi.Sonuc.DUR || !servis.running.get()) return servis.stopListening();

                if (sonuc == BildirimServisi.Sonuc.KOPTU) {
                    servis.updateStatus("Baglanti yok, ${gecikme / 1000} sn sonra denenecek");

                    val pm = servis.getSystemService(Context.POWER_SERVICE) as? PowerManager;

                    // The partial wake lock is held 5 s longer than the sleep, so the CPU stays
                    // awake through the backoff. It is not reference-counted, so a single release
                    // frees it.
                    val kilit: PowerManager.WakeLock? = pm?.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "shadowium:bildirim");
                    kilit?.setReferenceCounted(false)
                    try {
                        kilit?.acquire(gecikme + 5000)
                    } catch (ignored: Throwable) { };

                    try { Thread.sleep(gecikme) } catch (ignored: InterruptedException) { };

                    try { kilit?.release() } catch (ignored: Throwable) { };

                    // The backoff doubles on each failure and is capped at 60 s: 3000, 6000,
                    // 12000, 24000, 48000, then 60000 ms.
                    gecikme = (gecikme * 2).coerceAtMost(60000L);
                } else {
                    // Any other result, such as what readEventStream returns, resets the delay to
                    // 3 s.
                    gecikme = 3000L;
                }
            }

                servis.stopListening()
            }

            1 -> {
                val activity = payload as GelenAramaActivity;

                // Does nothing once the activity is finished.
                if (!activity.finished) {
                    if (activity.dismissNotification()) {
                        BildirimKanali.showMissedCallNotification(activity, activity.callerName, activity.notificationPath, activity.callTag);
                    }
                    activity.endCall();
                }
            }

            else -> {
                val script = payload as String;
                // The script is skipped when webViewRef or its referent is null.
                MainActivity.webViewRef?.get()?.evaluateJavascript(script, null)
            }
        }
    }

    private fun connectStream(servis: BildirimServisi, baglantiUrl: String, kukiler: String): BildirimServisi.Sonuc {
        val connection: HttpURLConnection
        try {
            connection = URL(baglantiUrl).openConnection() as HttpURLConnection
        } catch (e: Exception) {
            return BildirimServisi.Sonuc.KOPTU;
        }
        // servis.activeConnection holds this connection only while this call runs; the finally block
        // resets it to null.
        servis.activeConnection = connection;

        return try {
            servis.updateStatus("Baglaniyor...");
            connection.requestMethod = "GET"
            connection.setRequestProperty("Cookie", kukiler);
            connection.setRequestProperty("Accept", "text/event-stream");
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.connectTimeout = 15000;
            connection.readTimeout = 45000;
            connection.doInput = true

            // Reading responseCode sends the request. A connect taking over 15 s, or a read
            // stalling over 45 s, throws, and the catch turns that into KOPTU.
            val kod = connection.responseCode;
            when {
                // A 401 means the session was rejected, so DUR stops the loop instead of retrying.
                kod == 401 -> {
                    servis.updateStatus("Oturum gecersiz, yeniden giris gerekli");
                    BildirimServisi.Sonuc.DUR
                }
                kod != 200 -> {
                    servis.updateStatus("Sunucu $kod");
                    BildirimServisi.Sonuc.KOPTU
                }
                else -> {
                    // readEventStream's result decides the loop's next step.
                    servis.readEventStream(connection);
                }
            }
        } catch (e: Exception) {
            servis.updateStatus("Baglanti hatasi: ${e.javaClass.simpleName}");
            BildirimServisi.Sonuc.KOPTU
        } finally {
            servis.activeConnection = null;
            try { connection.disconnect() } catch (ignored: Throwable) { };
        }
    }
}
