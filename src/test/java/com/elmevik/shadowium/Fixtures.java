/*
 * Tests call reset first, since push hands its JSON to BildirimKanali.handlePushMessage with the
 * service that reset builds. posted and title then read what the shadow NotificationManager holds.
 * idle moves the main looper's clock, so runnables the app posted there, such as the 2 s
 * call-screen check, can run.
 */
package com.elmevik.shadowium;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import java.time.Duration;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Shared steps of the tests: the app's static call state cleared, pushes, the main looper, notifications. */
final class Fixtures {
    static BildirimServisi service;

    static void reset() {
        BildirimKanali.aktifAramalar.clear();
        BildirimKanali.bitenAramalar.endTimes.clear();
        GelenAramaActivity.instance = null;
        CihazKimligi.cachedDeviceId = null;
        MainActivity.webViewRef = null;
        // create() takes the service through onCreate, so push gets a running service as the
        // context it passes.
        service = Robolectric.buildService(BildirimServisi.class).create().get();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ShadowNotificationManager notifications() {
        return shadowOf(app().getSystemService(NotificationManager.class));
    }

    /**
     * Null when nothing is posted under this tag and id, which is how tests tell that a
     * notification was cancelled.
     */
    static Notification posted(String tag, int id) {
        return notifications().getNotification(tag, id);
    }

    static String title(Notification n) {
        // String.valueOf turns a missing title into the text "null" rather than returning null.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    static void push(String json) throws Exception {
        BildirimKanali.handlePushMessage(service, new JSONObject(json));
    }

    /**
     * idleFor runs only what falls due within ms of the looper's clock: idle(0) runs what is
     * already due, while the 2 s check of AramaZamanAsimi needs idle(2000).
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
