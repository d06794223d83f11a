/*
 * Runs a foreground Android service that keeps at most one daemon worker thread alive and turns
 * server-sent events into notifications or a stop decision. onCreate registers notification
 * channels on API 26+, onStartCommand promotes the service to foreground and starts the worker,
 * and the stop action or onDestroy ends it. The running flag, the stored connection and the worker
 * thread are shared between the main thread and the worker: clearing running ends the read loop,
 * and disconnecting activeConnection unblocks a pending read. readEventStream parses a
 * connection's stream and hands each complete event to handleEvent, whose non-null result ends the
 * read.
 */
package com.elmevik.shadowium;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import z.J_2;

import kotlin.io.CloseableKt;

public final class BildirimServisi extends Service {
    public Thread workerThread;
    public volatile HttpURLConnection activeConnection;
    /**
     * compareAndSet in onStartCommand starts a worker only while this is false, and
     * readEventStream checks it before reading each line.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);
    public volatile String lastStatus = "";

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26, so earlier versions skip this setup
        // entirely.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nManager = getSystemService(NotificationManager.class);
            if (nManager != null) {
                NotificationChannel serviceChannel = I.d_2.c();
                I.d_2.n(serviceChannel);
                I.d_2.x(serviceChannel);
                I.d_2.z(serviceChannel);
                I.d_2.A(serviceChannel);
                nManager.createNotificationChannel(serviceChannel);
                NotificationChannel messageChannel = I.d_2.v();
                I.d_2.B(messageChannel);
                nManager.createNotificationChannel(messageChannel);
                NotificationChannel callChannel = I.d_2.y();
                I.d_2.C(callChannel);
                I.d_2.D(callChannel);
                nManager.createNotificationChannel(callChannel);
                // The ringing channel that call notifications fall back to while no call screen shows.
                nManager.createNotificationChannel(BildirimKanali.createChannel(NotificationManager.IMPORTANCE_HIGH, "shadowium_arama_zil", "Gelen aramalar", "Calan sesli aramalar"));
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Cleared first so the read loop stops at its next check instead of reading on after the
        // disconnect.
        this.running.set(false);
        try {
            // Disconnecting unblocks a readLine waiting on the network; any error is ignored so
            // destruction still completes.
            HttpURLConnection httpURLConnection = this.activeConnection;
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        } catch (Throwable unused) {
        }
        Thread thread = this.workerThread;
        if (thread != null) {
            thread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // The stop action returns 2 (START_NOT_STICKY), so the system does not recreate the
        // service after stopSelf.
        if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "com.elmevik.shadowium.BILDIRIM_DUR")) {
            updateStatus("Kapatildi");
            stopListening();
            return 2;
        }
        Notification notification = BildirimKanali.buildServiceNotification(this, "Baglanti kuruluyor...");
        try {
            if (Build.VERSION.SDK_INT >= 34) {
                C.b_2.o(this, notification);
            } else {
                startForeground(8901, notification);
            }
        } catch (Exception e) {
            Log.w("ShadowiumKanali", "on plan servisi acilamadi: " + e.getMessage());
            stopListening();
            return 2;
        }
        // Repeated start commands reuse the running worker; only a start while running is false
        // creates a new thread.
        if (this.running.compareAndSet(false, true)) {
            Thread thread = new Thread(new NotificationStreamTask(this), "shadowium-bildirim");
            thread.setDaemon(true);
            thread.start();
            this.workerThread = thread;
        }
        // 1 is START_STICKY, so the system may restart the service after killing it.
        return 1;
    }

    public final void stopListening() {
        this.running.set(false);
        try {
            // 1 is STOP_FOREGROUND_REMOVE, which also removes the notification; failures are
            // ignored so stopSelf still runs.
            stopForeground(1);
        } catch (Throwable unused) {
        }
        stopSelf();
    }

    public final void updateStatus(String durum) {
        // Identical text is skipped, so calling with "Kapatildi" twice rebuilds the notification
        // only once.
        if (Intrinsics.areEqual(durum, this.lastStatus)) {
            return;
        }
        this.lastStatus = durum;
        try {
            // Posted under 8901, the same id startForeground uses; any failure is swallowed.
            new J_2(this).b(null, 8901, BildirimKanali.buildServiceNotification(this, durum));
        } catch (Throwable unused) {
        }
    }

    // Reads the server-sent event stream; a blank line dispatches the buffered data of the current event
    public final Sonuc readEventStream(HttpURLConnection connection) throws IOException, IllegalAccessException,
            InvocationTargetException {
        String line;
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), kotlin.text.Charsets.UTF_8), 8192);
        try {
            StringBuilder data = new StringBuilder();
            String eventName = "";
            // Ends on end of stream or when running is cleared; both fall through to KOPTU.
            while (this.running.get() && (line = reader.readLine()) != null) {
                // A blank line closes an event; blank lines with nothing buffered dispatch
                // nothing.
                if (line.length() == 0) {
                    if (data.length() > 0) {
                        String payload = data.toString();
                        Intrinsics.checkNotNullExpressionValue(payload, "toString(...)");
                        Sonuc result = handleEvent(eventName, payload);
                        // Buffer and name reset after each dispatch; an event without an event:
                        // line keeps an empty name, which handleEvent ignores.
                        data.setLength(0);
                        eventName = "";
                        if (result != null) {
                            CloseableKt.closeFinally(reader, null);
                            return result;
                        }
                    }
                } else if (!StringsKt.startsWith(line, ":", false)) {
                    if (StringsKt.startsWith(line, "event:", false)) {
                        eventName = StringsKt.trim((CharSequence) StringsKt.removePrefix(line, "event:")).toString();
                    } else if (StringsKt.startsWith(line, "data:", false)) {
                        // Data lines join with no separator, so "data: {\"a\":" then "data: 1}"
                        // buffer as {"a":1}.
                        data.append(StringsKt.trim((CharSequence) StringsKt.removePrefix(line, "data:")).toString());
                    }
                }
            }
            CloseableKt.closeFinally(reader, null);
            return Sonuc.KOPTU;
        } catch (Throwable th) {
            try {
                // Rethrows the original failure after the reader is closed with it attached.
                throw th;
            } finally {
                CloseableKt.closeFinally(reader, th);
            }
        }
    }

    public final Sonuc handleEvent(String event, String payload) {
        try {
            // JSON is parsed before the event name is checked, so malformed payload in any event
            // is logged and yields null, keeping the stream open.
            JSONObject json = new JSONObject(payload);
            if (Intrinsics.areEqual(event, "bildirim")) {
                BildirimKanali.handlePushMessage(this, json);
                return null;
            }
            // null means keep reading; events other than bildirim and bitti are ignored.
            if (!Intrinsics.areEqual(event, "bitti")) {
                return null;
            }
            String reason = json.optString("sebep");
            if (reason != null) {
                // The hash tests only narrow the match and each branch confirms with equals; any
                // unmatched reason falls through to KOPTU.
                int hash = reason.hashCode();
                if (hash != -1394975726) {
                    if (hash != 3415291) {
                        if (hash == 710466206 && reason.equals("jeton-yenilendi")) {
                            updateStatus("Oturum kapandi");
                            return Sonuc.DUR;
                        }
                    } else if (reason.equals("omur")) {
                        return Sonuc.OMUR;
                    }
                } else if (reason.equals("yasakli")) {
                    updateStatus("Hesap kisitlandi");
                    return Sonuc.DUR;
                }
            }
            return Sonuc.KOPTU;
        } catch (Exception e) {
            Log.w("ShadowiumKanali", "olay ayristirilamadi (" + event + "): " + e.getMessage());
            return null;
        }
    }

    public static final class Companion {}

    public enum Sonuc {
        OMUR,
        KOPTU,
        DUR
    }
}
