/*
 * Robolectric tests of BildirimServisi, the notification foreground service. Most tests start it
 * against a local HTTPS event server that serves a temp file of server-sent events, optionally
 * with a session cookie. They then wait for the status texts the service writes into notification
 * 8901, which the StatusHistory shadow captures. Other tests call handleEvent and readEventStream
 * directly on the shared Fixtures.service, and one sends a plain push. setUp resets shared state,
 * the status history and cookies, and tearDown destroys the service and stops the server, so no
 * worker or port outlives a test.
 */
package com.elmevik.shadowium;

import static com.elmevik.shadowium.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.webkit.CookieManager;

import com.sun.net.httpserver.HttpsServer;

import eventserver.EventServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The custom runner plus this Config install StatusHistory in place of the NotificationManager
 * shadow for every test in the class.
 */
@RunWith(ShadowiumRunner.class)
@Config(shadows = BildirimServisiTest.StatusHistory.class)
public class BildirimServisiTest {
    /** Keeps every text the status notification (8901) showed. */
    @Implements(NotificationManager.class)
    public static class StatusHistory extends ShadowNotificationManager {
        /**
         * The list is static and copy-on-write because the service's worker posts statuses while
         * the test thread reads them in awaitStatus. It outlives each test instance, so setUp
         * clears it.
         */
        static final List<String> statuses = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void notify(String tag, int id, Notification notification) {
            // Only text from the status notification is recorded. Every notify, including the 8902
            // call and 8903 missed-call ids, still goes to super, so the normal shadow keeps them
            // for titled and posted.
            if (id == 8901) statuses.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
            super.notify(tag, id, notification);
        }
    }

    private HttpsServer server;
    private ServiceController<BildirimServisi> controller;

    @Before
    public void setUp() {
        reset();
        StatusHistory.statuses.clear();
        // Clears cookies so that a test passing a null session starts with no shadowium_session
        // cookie left by an earlier test.
        CookieManager.getInstance().removeAllCookies(null);
    }

    @After
    public void tearDown() {
        // Both steps are guarded because a test such as bittiReasonsDecideWhatTheStreamDoesNext
        // never calls start, leaving controller and server null.
        if (controller != null) controller.get().onDestroy();
        if (server != null) server.stop(0);
    }

    /** The service as MainActivity starts it, against the event-server stand-in serving these events. */
    private BildirimServisi start(String events, String session) throws Exception {
        // The events text becomes the whole stream body; an empty string gives a stream with no
        // events at all.
        Path file = Files.createTempFile("events", ".txt");
        Files.writeString(file, events);
        // Only "oturum-1" is accepted as a session, so a cookie with "eski-oturum" is answered
        // with 401, as unknownSessionGets401AndEndsTheWorker expects.
        server = EventServer.start(file, "oturum-1", 443);
        // With a null session no cookie is set, so the service starts with no session at all.
        if (session != null) {
            CookieManager.getInstance().setCookie("https://portal.example", "shadowium_session=" + session);
        }
        // create() followed by startCommand(0, 1) runs onCreate and a first onStartCommand with
        // start id 1, the same sequence as a normal start.
        controller = Robolectric.buildService(BildirimServisi.class).create().startCommand(0, 1);
        return controller.get();
    }

    private static void awaitStatus(BildirimServisi service, String status) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart (about 5 s in all), calling idle(0) between sleeps
        // and stopping as soon as the status appears.
        for (int i = 0; i < 100 && !StatusHistory.statuses.contains(status); i++) {
            Thread.sleep(50);
            idle(0);
        }
        // The failure message is the whole history, so a failed wait shows which statuses were
        // reached instead.
        assertTrue(StatusHistory.statuses.toString(), StatusHistory.statuses.contains(status));
    }

    private static Notification titled(String title) {
        // Returns the first match in getAllNotifications order, or null when no notification has
        // that title.
        for (Notification n : notifications().getAllNotifications()) {
            if (title.equals(title(n))) return n;
        }
        return null;
    }

    @Test
    public void foregroundServiceMakesChannelsRunsOneWorkerAndStopsOnKapat() throws Exception {
        BildirimServisi service = start("", null);
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        // All four channels must exist right after the start, even though the stream here carries
        // no events.
        for (String id : new String[] {"shadowium_servis", "shadowium_mesaj", "shadowium_arama_ekran", "shadowium_arama_zil"}) {
            assertNotNull(id, manager.getNotificationChannel(id));
        }
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("shadowium_arama_zil").getImportance());
        assertEquals(8901, shadowOf(service).getLastForegroundNotificationId());
        awaitStatus(service, "Giris bekleniyor");
        // A second start command (id 2) must reuse the running worker, so the thread is compared
        // by identity rather than by any count.
        Thread worker = service.workerThread;
        controller.startCommand(0, 2);
        assertSame(worker, service.workerThread);

        // The stop action returns 2, which is Service.START_NOT_STICKY. The service must also
        // record "Kapatildi", clear running and stop itself.
        assertEquals(2, service.onStartCommand(new Intent(app(), BildirimServisi.class).setAction("com.elmevik.shadowium.BILDIRIM_DUR"), 0, 3));
        assertEquals("Kapatildi", service.lastStatus);
        assertFalse(service.running.get());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void streamEventsBecomeNotificationsThenRetryAfterTheStreamEnds() throws Exception {
        // Two events are served: a plain message, then a ringing call tagged arama-90. The second
        // has no trailing blank line before the body ends.
        BildirimServisi service = start("event: bildirim\ndata: {\"title\":\"Yeni mesaj\",\"body\":\"Lobiye gel\"}\n\n"
                + "event: bildirim\ndata: {\"zil\":true,\"tag\":\"arama-90\",\"arayanAd\":\"Ayse\"}\n", "oturum-1");
        // When the body ends, the worker reports a retry rather than stopping, which is why
        // running is still true at the end of this test.
        awaitStatus(service, "Baglanti yok, 3 sn sonra denenecek");
        assertTrue(StatusHistory.statuses.contains("Baglaniyor..."));
        Notification message = titled("Yeni mesaj");
        assertEquals("shadowium_mesaj", message.getChannelId());
        assertEquals("Lobiye gel", message.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The zil event must have registered an active call record under its tag.
        assertNotNull(BildirimKanali.aktifAramalar.get("arama-90"));
        assertTrue(service.running.get());
    }

    @Test
    public void unknownSessionGets401AndEndsTheWorker() throws Exception {
        BildirimServisi service = start("", "eski-oturum");
        awaitStatus(service, "Oturum gecersiz, yeniden giris gerekli");
        // The join is capped at 2 s, so a worker that never exits fails the assertion below
        // instead of hanging the test.
        service.workerThread.join(2000);
        assertFalse(service.workerThread.isAlive());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void bittiReasonsDecideWhatTheStreamDoesNext() {
        // handleEvent is driven directly, with no stream. The reasons "yasakli" and
        // "jeton-yenilendi" both give DUR, each with its own lastStatus, and "omur" gives OMUR.
        BildirimServisi service = Fixtures.service;
        assertEquals(BildirimServisi.Sonuc.DUR, service.handleEvent("bitti", "{\"sebep\":\"yasakli\"}"));
        assertEquals("Hesap kisitlandi", service.lastStatus);
        assertEquals(BildirimServisi.Sonuc.DUR, service.handleEvent("bitti", "{\"sebep\":\"jeton-yenilendi\"}"));
        assertEquals("Oturum kapandi", service.lastStatus);
        assertEquals(BildirimServisi.Sonuc.OMUR, service.handleEvent("bitti", "{\"sebep\":\"omur\"}"));
        // A bitti event without a sebep gives KOPTU. Any other event name, or data that is not
        // JSON, gives null.
        assertEquals(BildirimServisi.Sonuc.KOPTU, service.handleEvent("bitti", "{}"));
        assertNull(service.handleEvent("baska", "{}"));
        assertNull(service.handleEvent("bitti", "not json"));
    }

    @Test
    public void readEventStreamSkipsCommentsJoinsDataAndKeepsNameOverEmptyEvent() throws Exception {
        // A ":" comment line is skipped. Two data lines are joined into one JSON object, so "iki"
        // becomes the body of "Bir". An "event: bildirim" cut off by a blank line still names the
        // next data block ("Ad korundu"). The bad "bozuk" data does not stop reading, but
        // bitti/yasakli returns DUR, so "Okunmadi" is never read.
        String stream = ": yorum\nevent: bildirim\ndata: {\"title\":\"Bir\",\"tag\":\"m1\",\ndata: \"body\":\"iki\"}\n\n"
                + "event: bildirim\n\ndata: {\"title\":\"Ad korundu\",\"tag\":\"m2\"}\n\n"
                + "data: bozuk\n\n"
                + "event: bitti\ndata: {\"sebep\":\"yasakli\"}\n\n"
                + "event: bildirim\ndata: {\"title\":\"Okunmadi\",\"tag\":\"m3\"}\n\n";
        // An in-memory connection: connect and disconnect do nothing and getInputStream returns
        // the fixed stream, so readEventStream runs with no network.
        HttpURLConnection connection = new HttpURLConnection(new URL("https://app.example/")) {
            @Override
            public InputStream getInputStream() {
                return new ByteArrayInputStream(stream.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public void connect() {
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }
        };
        BildirimServisi service = Fixtures.service;
        // running is set by hand because no start command ran on Fixtures.service.
        service.running.set(true);
        assertEquals(BildirimServisi.Sonuc.DUR, service.readEventStream(connection));
        assertEquals("iki", titled("Bir").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(titled("Ad korundu"));
        assertNull(titled("Okunmadi"));
    }

    @Test
    public void plainPushWithoutTitleIsTitledShadowiusAndOpensItsPath() throws Exception {
        // This push has no title and carries a relative url.
        push("{\"body\":\"Merhaba\",\"url\":\"/mesajlar/9\"}");
        Notification n = titled("Shadowius");
        assertEquals("shadowium_mesaj", n.getChannelId());
        // The tap intent targets MainActivity and carries only the path "/mesajlar/9" in
        // shadowium_bildirim_yolu, not a full address.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("/mesajlar/9", tap.getStringExtra("shadowium_bildirim_yolu"));
    }
}
