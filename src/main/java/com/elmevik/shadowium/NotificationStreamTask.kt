/*
 * Keeps a server-sent event stream open for as long as the service's running flag is set,
 * reconnecting when it drops. Each pass reads a session cookie from the WebView cookie store,
 * sends an authenticated GET, and hands a 200 response to the service's readEventStream. The
 * result picks the next step: DUR stops the loop, KOPTU waits with doubling backoff under a timed
 * wake lock, and any other result reconnects at once. When the loop exits, stopListening is called
 * on the service.
 */
package com.elmevik.shadowium

import android.content.Context
import android.util.Log
import com.elmevik.shadowium.BildirimServisi.Sonuc
import com.elmevik.shadowium.BildirimServisiKt.allowedOrigins
import java.net.HttpURLConnection
import java.net.URL

class NotificationStreamTask(
    val service: BildirimServisi,
) : Runnable {

    override fun run() {
        // Backoff starts at 3 s and doubles after each KOPTU wait, capped at 60 s, giving waits of
        // 3, 6, 12, 24, 48, 60, 60 seconds.
        var backoffMs = 3000L
        while (service.running.get()) {
            val cookie = try {
                val cm =
                    android.webkit.CookieManager.getInstance()
                // Uses the cookie string of the first allowed origin that holds the session
                // cookie. If no origin has it, the result is null, no request is made, and the
                // pass counts as KOPTU.
                allowedOrigins.firstNotNullOfOrNull {
                    val c = cm.getCookie(it)
                    if (c != null && c.contains("shadowium_session=")) c else null
                }
            } catch (e: Exception) {
                Log.w("ShadowiumKanali", "cerez okunamadi: ${e.message}")
                null
            }

            val sonuc =
                if (cookie == null) {
                    service.updateStatus("Giris bekleniyor")
                    Sonuc.KOPTU
                } else {
                    val cihazId = CihazKimligi.INSTANCE.getDeviceId(service)
                    val url = "https://app.example/api/native/akis?cihazId=$cihazId&platform=android"
                    val conn = try {
                        URL(url).openConnection() as HttpURLConnection
                    } catch (e: Exception) {
                        null
                    }
                    if (conn == null) {
                        Sonuc.KOPTU
                    } else {
                        // Stored on the service only for the length of this request; the finally
                        // block clears it before disconnecting.
                        service.activeConnection = conn
                        var s: Sonuc = Sonuc.KOPTU
                        try {
                            service.updateStatus("Baglaniyor...")

                            conn.requestMethod = "GET"
                            conn.setRequestProperty("Cookie", cookie)
                            conn.setRequestProperty("Accept", "text/event-stream")
                            conn.setRequestProperty("Cache-Control", "no-cache")
                            conn.connectTimeout = 15000
                            // A read that blocks longer than 45 s throws, and the catch turns that
                            // into KOPTU.
                            conn.readTimeout = 45000
                            conn.doInput = true

                            val code = conn.responseCode
                            when {
                                // A 401 gives DUR, so the loop ends without retrying, because the
                                // session cookie was rejected.
                                code == 401 -> {
                                    service.updateStatus(
                                        "Oturum gecersiz, yeniden giris gerekli")
                                    s = Sonuc.DUR
                                }
                                code != 200 -> {
                                    service.updateStatus("Sunucu $code")
                                    s = Sonuc.KOPTU
                                }
                                else -> s = service.readEventStream(conn)
                            }
                        } catch (e: Exception) {
                            service.updateStatus(
                                "Baglanti hatasi: ${e.javaClass.simpleName}")
                            s = Sonuc.KOPTU
                        } finally {
                            service.activeConnection = null
                            try {
                                conn.disconnect()
                            } catch (ignored: Throwable) {
                            }
                        }
                        s
                    }
                }

            // Checking the running flag again here stops the loop right away if it was cleared
            // during the request.
            if (sonuc == Sonuc.DUR || !service.running.get()) break

            // Any other outcome reconnects right away with the initial delay.
            if (sonuc != Sonuc.KOPTU) {
                backoffMs = 3000L
                continue
            }

            service.updateStatus("Baglanti yok, ${backoffMs / 1000} sn sonra denenecek")

            val pm = service.getSystemService(
                Context.POWER_SERVICE
            ) as? android.os.PowerManager
            val wl: android.os.PowerManager.WakeLock? =
                pm?.newWakeLock(android.os.PowerManager.PARTIAL_WAKE_LOCK,
                    "shadowium:bildirim")?.apply {
                    // Not reference-counted, so one release frees it. The acquire timeout of
                    // backoff plus 5 s frees it even if release is never reached.
                    setReferenceCounted(false)
                    try {
                        acquire(backoffMs + 5000)
                    } catch (ignored: Throwable) {
                    }
                }

            try {
                Thread.sleep(backoffMs)
            } catch (ignored: InterruptedException) {
            }

            try {
                wl?.release()
            } catch (ignored: Throwable) {
            }

            // For example, 48000 doubles to 96000 and is clamped to 60000.
            backoffMs = (backoffMs * 2).coerceAtMost(60000)
        }
        // Reached on every exit, whether from DUR or from the running flag being cleared.
        service.stopListening()
    }
}
