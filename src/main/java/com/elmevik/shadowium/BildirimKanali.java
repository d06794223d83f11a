/*
 * Turns JSON push messages received by BildirimServisi into notifications and keeps track of
 * ringing calls. handlePushMessage takes one of three paths: it ends a call, rings a new one, or
 * posts a plain message. A ringing call gets an AramaKaydi in aktifAramalar, keyed by its tag, and
 * a timeout posted on the main-looper handler. Ended tags are stamped in bitenAramalar with
 * elapsed realtime, so a ring push for the same tag in the next 120 seconds is ignored. All call
 * notifications share id 8902 and are told apart by tag, which is how endCall, cancelAllCalls and
 * the reject receiver address them.
 */
package com.elmevik.shadowium;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import z.J_2;
import z.L_2;
import z.p_2;
import z.u_2;

public final class BildirimKanali
{
    /**
     * Maps a call tag to its AramaKaydi while the call rings; filled by handlePushMessage and
     * emptied per tag by endCall or an "arama-bitti" push.
     */
    public static final ConcurrentHashMap<String, AramaKaydi> aktifAramalar = new ConcurrentHashMap<>();
    public static final Handler anaHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the end stamps read by isRecentlyEnded; written by endCall and the "arama-bitti" path.
     */
    public static final BitenAramalar bitenAramalar = new BitenAramalar();

    public static Notification buildCallNotification(Context context, String etiket, AramaKaydi aramaKaydi, String kanalId, boolean onlyAlertOnce) {
        String caller = aramaKaydi.caller;

        L_2 person = new L_2();
        person.a = caller;
        person.b = null;
        person.c = null;
        person.d = null;
        person.e = false;
        person.f = true;
        // Opens GelenAramaActivity for this call; its request code comes from the "ekran"-prefixed
        // tag hash, so it stays apart from the reject and answer intents of the same tag.
        PendingIntent screenIntent = PendingIntent.getActivity(context, ("ekran" + etiket).hashCode(), GelenAramaActivity.Companion.createIntent(context, caller, aramaKaydi.path, etiket, aramaKaydi.endTime), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        p_2 builder = new p_2(context, kanalId);
        builder.w.icon = R.drawable.ic_stat_shadowius;
        builder.e = p_2.b(caller);
        builder.f = p_2.b("Shadowius sesli arama");
        // The tag travels under the same extra key that AramaEylemAlici reads back.
        Intent rejectIntent = new Intent(context, AramaEylemAlici.class).setAction("com.elmevik.shadowium.ARAMA_REDDET").putExtra("shadowium_arama_etiketi", etiket);
        Intrinsics.checkNotNullExpressionValue(rejectIntent, "putExtra(...)");
        // The bare tag hash as request code means each tag, hash collisions aside, keeps its own
        // reject intent.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, etiket.hashCode(), rejectIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intrinsics.checkNotNullExpressionValue(broadcast, "getBroadcast(...)");
        // Cevapla: MainActivity'yi yol ve arama etiketiyle acar
        String path = aramaKaydi.path;
        Intent answerIntent = new Intent(context, MainActivity.class);
        answerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (path != null) {
            answerIntent.putExtra("shadowium_bildirim_yolu", path);
        }
        answerIntent.putExtra("shadowium_arama_etiketi", etiket);
        PendingIntent answerPendingIntent = PendingIntent.getActivity(context, "cevapla".concat(etiket).hashCode(), answerIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intrinsics.checkNotNullExpressionValue(answerPendingIntent, "getActivity(...)");
        u_2 callStyle = new u_2();

        // An empty caller throws here; showCallNotification catches it as a RuntimeException and
        // logs it, so nothing is posted and mode keeps its old value.
        if (TextUtils.isEmpty(person.a))
            throw new IllegalArgumentException("person must have a non-empty a name");

        callStyle.e = 1;
        callStyle.f = person;
        callStyle.g = answerPendingIntent;
        callStyle.h = broadcast;
        builder.d(callStyle);
        builder.p = "call";

        // Only the ringing channel gets 2; the screen channel gets 0.
        builder.j = kanalId.equals("shadowium_arama_zil") ? 2 : 0;
        builder.s = Notification.VISIBILITY_PUBLIC;
        builder.c(Notification.FLAG_ONGOING_EVENT, true);
        builder.c(Notification.FLAG_ONLY_ALERT_ONCE, onlyAlertOnce);

        // Time left until endTime, floored at 1000 ms. Example: endTime 30000 ms ahead gives
        // 30000, and one already 400 ms past gives 1000.
        long rem = aramaKaydi.endTime - System.currentTimeMillis();
        builder.u = rem < 1000 ? 1000L : rem;
        builder.g = screenIntent;
        builder.h = screenIntent;
        builder.c(Notification.FLAG_HIGH_PRIORITY, true);
        Notification notification = builder.a();
        Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
        // Notification.FLAG_INSISTENT is set on the built notification itself, so its sound
        // repeats.
        notification.flags |= Notification.FLAG_INSISTENT;
        return notification;
    }

    public static PendingIntent getMainPendingIntent(Context context, String path) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (path != null) {
            intent.putExtra("shadowium_bildirim_yolu", path);
        }
        // A null path uses request code 0. With FLAG_UPDATE_CURRENT, two calls with the same path
        // reuse one PendingIntent and refresh its extras.
        PendingIntent activity = PendingIntent.getActivity(context, path != null ? path.hashCode() : 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intrinsics.checkNotNullExpressionValue(activity, "getActivity(...)");
        return activity;
    }

    public static boolean endCall(String etiket) {
        Intrinsics.checkNotNullParameter(etiket, "etiket");
        // The tag is stamped before removal, even when it was never active, so a late ring push is
        // still dropped. The return value says whether the tag was ringing.
        bitenAramalar.recordTag(etiket, SystemClock.elapsedRealtime());
        return aktifAramalar.remove(etiket) != null;
    }

    public static void showCallNotification(Context context, String etiket, AramaKaydi aramaKaydi, String kanalId, boolean onlyAlertOnce) {
        try {
            // Reposting with the same tag and id 8902 is how a call switches channel or alert
            // mode. mode is updated only after that call returns without throwing.
            new J_2(context).b(etiket, 8902, buildCallNotification(context, etiket, aramaKaydi, kanalId, onlyAlertOnce));
            aramaKaydi.mode = kanalId;
        } catch (RuntimeException e) {
            Log.w("Shadowium", "arama bildirimi gosterilemedi: " + e.getMessage());
        }
    }

    /** Son 120 saniyede biten bir arama mi? */
    public static boolean isRecentlyEnded(String etiket) {
        Intrinsics.checkNotNullParameter(etiket, "etiket");
        long elapsedRealtime = SystemClock.elapsedRealtime();
        Long endedAt = bitenAramalar.endTimes.get(etiket);
        // elapsedRealtime does not follow wall-clock changes. Example: ended at 10000, so 129999
        // gives true and 130000 gives false.
        return endedAt != null && elapsedRealtime - endedAt < 120000L;
    }

    public static void showMissedCallNotification(Context context, String arayan, String yol, String etiket) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(arayan, "arayan");
        Intrinsics.checkNotNullParameter(etiket, "etiket");
        p_2 builder = new p_2(context, "shadowium_mesaj");
        builder.w.icon = R.drawable.ic_stat_shadowius;
        builder.e = p_2.b("Cevaps\u0131z sesli arama");
        builder.f = p_2.b(arayan.concat(" seni arad\u0131 \u00b7 Geri aramak i\u00e7in dokun"));
        builder.p = "missed_call";
        builder.g = getMainPendingIntent(context, yol);
        builder.c(Notification.FLAG_AUTO_CANCEL, true);
        try {
            // Tag "cevapsiz-" plus the call tag with id 8903 keeps the missed-call notice apart
            // from the 8902 call notification. Any failure is swallowed.
            new J_2(context).b("cevapsiz-".concat(etiket), 8903, builder.a());
        } catch (Throwable ignored) {
        }
    }

    public static boolean isScreenOnUnlocked(Context context) {
        KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
        PowerManager powerManager = context.getSystemService(PowerManager.class);
        // A missing system service counts as locked or off, which sends callers down the
        // notification-only path.
        return powerManager != null && powerManager.isInteractive() && keyguardManager != null && !keyguardManager.isKeyguardLocked();
    }

    public static void cancelAllCalls(Context context) {
        if (aktifAramalar.isEmpty()) return;
        Context applicationContext = context.getApplicationContext();
        // Each record is marked ended and its tag handled as in the reject receiver; the map
        // entries themselves stay in place.
        for (Map.Entry<String, AramaKaydi> entry : aktifAramalar.entrySet()) {
            String etiket = entry.getKey();
            entry.getValue().ended = true;
            new J_2(applicationContext).a(8902, etiket);
            GelenAramaActivity.Companion.runOnActivity(etiket);
        }
    }

    public static Notification buildServiceNotification(BildirimServisi servis, String durum) {
        Intrinsics.checkNotNullParameter(durum, "durum");
        p_2 builder = new p_2(servis, "shadowium_servis");
        builder.w.icon = R.drawable.ic_stat_shadowius;
        builder.e = p_2.b("Shadowius bagli");
        builder.f = p_2.b(durum);
        builder.g = getMainPendingIntent(servis, null);
        builder.c(Notification.FLAG_ONGOING_EVENT, true);
        builder.x = true;
        Intent intent = new Intent(servis, BildirimServisi.class).setAction("com.elmevik.shadowium.BILDIRIM_DUR");
        Intrinsics.checkNotNullExpressionValue(intent, "setAction(...)");
        // Request code 1 with the BILDIRIM_DUR action targets BildirimServisi for the "Kapat"
        // action.
        PendingIntent service = PendingIntent.getService(servis, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intrinsics.checkNotNullExpressionValue(service, "getService(...)");
        z.m_2 closeAction = new z.m_2(null, "Kapat", service, new Bundle(), null, null, true, true);
        builder.b.add(closeAction);
        builder.j = -1;
        Notification notification = builder.a();
        Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
        return notification;
    }

    public static void handlePushMessage(BildirimServisi servis, JSONObject json) {

        // An end-of-call push: it stamps, clears the notification and activity for the tag, and
        // drops the record. A missed-call notice follows only if the tag was still ringing and
        // sebep is neither "cevaplandi" nor "red". For example, sebep "zaman" shows one.
        if (Intrinsics.areEqual(json.optString("tip"), "arama-bitti")) {
            String endedTag = json.optString("tag");
            if (!StringsKt.isBlank(endedTag)) {
                Context applicationContext = servis.getApplicationContext();
                bitenAramalar.recordTag(endedTag, SystemClock.elapsedRealtime());
                new J_2(applicationContext).a(8902, endedTag);
                GelenAramaActivity.Companion.runOnActivity(endedTag);
                AramaKaydi kayit = aktifAramalar.remove(endedTag);
                if (kayit != null) {
                    String sebep = json.optString("sebep");
                    if (!Intrinsics.areEqual(sebep, "cevaplandi") && !Intrinsics.areEqual(sebep, "red")) {
                        showMissedCallNotification(applicationContext, kayit.caller, kayit.path, endedTag);
                    }
                }
            }
            return;
        }
        String title = json.optString("title");
        if (StringsKt.isBlank(title)) title = "Shadowius";
        String body = json.optString("body");

        String tag = json.optString("tag");
        if (StringsKt.isBlank(tag)) tag = null;

        boolean ring = json.optBoolean("zil", false);
        // Without a tag, the id is the low 24 bits of the current millis, so it always falls in
        // 0..16777215. Example: 0x12345678 gives 0x345678.
        int notificationId = tag != null ? tag.hashCode() : (int) (System.currentTimeMillis() & 0xFFFFFFL);

        String url = json.optString("url");
        if (StringsKt.isBlank(url)) url = null;
        if (ring) {
            Handler handler = anaHandler;
            Context applicationContext = servis.getApplicationContext();

            // A generated tag keeps the "arama-" prefix, so extractTag yields the millis digits as
            // the call id.
            String etiket = tag != null ? tag : "arama-" + System.currentTimeMillis();
            // Stops a ring push that arrives after its own end push from ringing again.
            if (isRecentlyEnded(etiket)) {
                Log.i("Shadowium", "bitmis arama calinmadi: " + etiket);
                return;
            }
            Long zero = 0L;
            // A missing or non-positive sureMs becomes null and falls back to the 30 s default.
            Long sureMs = json.optLong("sureMs", zero);
            if (sureMs <= zero) {
                sureMs = null;
            }
            // Sure verilmediyse 30 sn, verildiyse en az 5 sn
            long ttl = (sureMs != null ? RangesKt.coerceAtLeast((long) sureMs, 5000L) : 30000L);
            String arayanAd = json.optString("arayanAd");
            Intrinsics.checkNotNull(arayanAd);
            if (StringsKt.isBlank(arayanAd)) arayanAd = null;

            String caller = arayanAd;
            if (caller == null) {
                if (url != null) {
                    String queryParameter = Uri.parse(url).getQueryParameter("arayan");
                    if (queryParameter != null) {
                        if (StringsKt.isBlank(queryParameter)) queryParameter = null;
                        caller = queryParameter == null ? title : queryParameter;
                    } else
                        caller = title;

                } else
                    caller = title;
            }

            long endTime = System.currentTimeMillis() + ttl;
            AramaKaydi aramaKaydi = new AramaKaydi(caller, url, endTime);
            // The record is stored before the timeout is posted. The timeout fires ttl ms later on
            // the main looper with this same record.
            aktifAramalar.put(etiket, aramaKaydi);
            handler.postDelayed(new AramaZamanAsimi(etiket, applicationContext, aramaKaydi), ttl);
            Intrinsics.checkNotNull(applicationContext);
            // When the screen is off or locked, or overlays are not allowed, only the notification
            // on the ringing channel is shown, with no full-screen activity start.
            if (!isScreenOnUnlocked(applicationContext) || !Settings.canDrawOverlays(applicationContext)) {
                showCallNotification(applicationContext, etiket, aramaKaydi, "shadowium_arama_zil", false);
                return;
            }
            try {
                applicationContext.startActivity(GelenAramaActivity.Companion.createIntent(applicationContext, caller, url, etiket, endTime));
            } catch (Throwable error) {
                Log.w("Shadowium", "arama ekrani acilamadi: " + error.getMessage());
            }
            // After the activity starts, the notification uses the screen channel, and a second
            // AramaZamanAsimi, built with the other constructor, runs 2000 ms later.
            showCallNotification(applicationContext, etiket, aramaKaydi, "shadowium_arama_ekran", false);
            handler.postDelayed(new AramaZamanAsimi(etiket, aramaKaydi, applicationContext), 2000L);
            return;
        }
        // Plain messages go to the message channel, and tapping opens MainActivity at url.
        p_2 builder = new p_2(servis, "shadowium_mesaj");
        builder.w.icon = R.drawable.ic_stat_shadowius;
        builder.e = p_2.b(title);
        builder.f = p_2.b(body);
        z.n_2 bigTextStyle = new z.n_2(0);
        bigTextStyle.f = p_2.b(body);
        builder.d(bigTextStyle);
        builder.g = getMainPendingIntent(servis, url);
        builder.c(Notification.FLAG_AUTO_CANCEL, true);
        builder.j = 0;

        try {
            J_2 notificationManager = new J_2(servis);
            if (tag != null) {
                notificationManager.b(tag, notificationId, builder.a());
            } else {
                notificationManager.b(null, notificationId, builder.a());
            }
        } catch (SecurityException e) {
            Log.w("Shadowium", "bildirim gosterilemedi: " + e.getMessage());
        }
    }

    public static NotificationChannel createChannel(int importance, String id, String name, String description) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setDescription(description);
        J.d_2.D(channel);
        J.d_2.v(channel);
        J.d_2.x(channel);
        // Pattern: no delay, 1000 ms vibrate, 800 ms pause, 1000 ms vibrate, 800 ms pause.
        channel.setVibrationPattern(new long[] {0, 1000, 800, 1000, 800});
        // Type 1 is RingtoneManager.TYPE_RINGTONE; usage 6 and content type 4 are the ringtone
        // usage and sonification content type of AudioAttributes.
        channel.setSound(RingtoneManager.getDefaultUri(1), new AudioAttributes.Builder().setUsage(6).setContentType(4).build());
        return channel;
    }
    /**
     * State of one ringing call. caller, path and endTime are fixed at creation, and endTime is a
     * wall-clock millis value that also sets the notification time left.
     */
    public static final class AramaKaydi {
        public final String caller;
        public final long endTime;
        /**
         * Set by cancelAllCalls; volatile so a write on one thread is seen on others.
         */
        public volatile boolean ended;
        /**
         * Channel id the call notification was last posted on; starts as the ringing channel and
         * is updated by showCallNotification.
         */
        public volatile String mode;
        public final String path;
        public AramaKaydi(String caller, String path, long endTime) {
            this.caller = caller;
            this.path = path;
            this.endTime = endTime;
            this.mode = "shadowium_arama_zil";
        }
    }
}
