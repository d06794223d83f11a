/*
 * Robolectric tests of the incoming-call flow. A zil push creates a record in
 * BildirimKanali.aktifAramalar and notification 8902 tagged with the call tag. The tests follow
 * that call through the ringing and call-screen channels, GelenAramaActivity and its Cevapla and
 * Reddet buttons, keyguard unlock, the reject broadcast, end-of-call pushes and the call's time to
 * live. A missed call appears as notification 8903, tagged "cevapsiz-" plus the call tag. Delays
 * such as the 2 s screen check and the time to live are advanced with idle(ms).
 */
package com.elmevik.shadowium;

import static com.elmevik.shadowium.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

@RunWith(ShadowiumRunner.class)
public class CallFlowTest {

    @Before
    public void setUp() {
        // Runs before every test because aktifAramalar and GelenAramaActivity.instance are static
        // and otherwise outlive a test.
        reset();
    }

    private static void screenOff() {
        // With a non-interactive screen, a ring only posts on the ringing channel and starts no
        // activity, as ringWithScreenOffPostsRingingNotificationOnly checks.
        shadowOf(app().getSystemService(PowerManager.class)).setIsInteractive(false);
    }

    private static void ring(String tag, String extra) throws Exception {
        // tag and extra are spliced into the JSON unescaped. extra must be empty or begin with a
        // comma, for example ",\"sureMs\":5000".
        push("{\"zil\":true,\"tag\":\"" + tag + "\",\"title\":\"Sesli arama\"" + extra + "}");
    }

    private static BildirimKanali.AramaKaydi record(String tag) {
        // Returns null when no call is active for the tag.
        return (BildirimKanali.AramaKaydi) BildirimKanali.aktifAramalar.get(tag);
    }

    private static String channel(String tag) {
        return posted(tag, 8902).getChannelId();
    }

    private static boolean missed(String tag) {
        // For tag "arama-13", the missed notice is id 8903 with tag "cevapsiz-arama-13".
        return posted("cevapsiz-" + tag, 8903) != null;
    }

    /** The call screen as the app opens it for a ringing call. */
    private static ActivityController<GelenAramaActivity> screen(String tag) {
        // The intent is built from the live record, so the screen gets the same caller, path and
        // end time the push set. It throws if no call is active for the tag.
        BildirimKanali.AramaKaydi r = record(tag);
        return Robolectric.buildActivity(GelenAramaActivity.class,
                GelenAramaActivity.Companion.createIntent(app(), r.caller, r.path, tag, r.endTime)).setup();
    }

    private static View button(GelenAramaActivity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        // Buttons are found by content description, while shows matches visible text.
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // get(0) throws when nothing matches, so a missing button fails the test.
        return found.get(0);
    }

    private static boolean shows(GelenAramaActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void ringWithScreenOffPostsRingingNotificationOnly() throws Exception {
        screenOff();
        ring("arama-1", ",\"arayanAd\":\"Ayse\"");
        assertEquals("shadowium_arama_zil", channel("arama-1"));
        assertEquals("Ayse", title(posted("arama-1", 8902)));
        assertEquals("Ayse", record("arama-1").caller);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void ringWithScreenOnOpensCallScreenAndKeepsItSilentWhileShown() throws Exception {
        // With overlay permission granted and the screen left interactive, the ring starts
        // GelenAramaActivity and posts on the screen channel.
        ShadowSettings.setCanDrawOverlays(true);
        ring("arama-2", ",\"arayanAd\":\"Ayse\"");
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(GelenAramaActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("shadowium_arama_ekran", channel("arama-2"));
        Robolectric.buildActivity(GelenAramaActivity.class, started).setup();
        // After the 2 s check, the notification stays on the screen channel because the built
        // screen shows this tag, so AramaZamanAsimi does not repost it.
        idle(2000);
        assertEquals("shadowium_arama_ekran", channel("arama-2"));
    }

    @Test
    public void callNotShownAfterTwoSecondsRingsAgain() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // No activity is built from the started intent. At 2 s no screen shows arama-3, so the
        // notification is reposted on the ringing channel.
        ring("arama-3", "");
        idle(2000);
        assertEquals("shadowium_arama_zil", channel("arama-3"));
    }

    @Test
    public void timeToLiveDefaultsTo30SecondsAndIsAtLeast5() throws Exception {
        screenOff();
        ring("arama-4", "");
        ring("arama-5", ",\"sureMs\":1000");
        ring("arama-6", ",\"sureMs\":12000");
        // The default time to live is 30000 ms. A 1000 ms request is raised to 5000, so 30000 -
        // 5000 = 25000, while 12000 is kept, so 30000 - 12000 = 18000. The ±500 ms allowance
        // covers the gap between the three rings.
        assertEquals(25000, record("arama-4").endTime - record("arama-5").endTime, 500);
        assertEquals(18000, record("arama-4").endTime - record("arama-6").endTime, 500);
    }

    @Test
    public void callerFallsBackToUrlQueryThenTitle() throws Exception {
        screenOff();
        // The blank arayanAd is ignored and the url query arayan=Mert is used. An empty arayan
        // falls back to the title "Sesli arama". With neither a name nor a title, the caller is
        // "Shadowius".
        ring("arama-7", ",\"arayanAd\":\" \",\"url\":\"/arama/7?arayan=Mert\"");
        ring("arama-8", ",\"url\":\"/arama/8?arayan=\"");
        push("{\"zil\":true,\"tag\":\"arama-9\"}");
        assertEquals("Mert", record("arama-7").caller);
        assertEquals("Sesli arama", record("arama-8").caller);
        assertEquals("Shadowius", record("arama-9").caller);
    }

    @Test
    public void callEndedInTheLast120SecondsDoesNotRing() throws Exception {
        screenOff();
        // Ending a tag that has no active call still marks it as recently ended, so the ring that
        // follows is ignored until idle(120000) has passed.
        BildirimKanali.endCall("arama-10");
        ring("arama-10", "");
        assertNull(record("arama-10"));
        assertNull(posted("arama-10", 8902));
        idle(120000);
        ring("arama-10", "");
        assertNotNull(record("arama-10"));
    }

    @Test
    public void endOfCallPushLeavesMissedNoticeUnlessRejected() throws Exception {
        screenOff();
        ring("arama-11", "");
        ring("arama-12", "");
        // An end push with sebep "zaman" leaves a missed notice, while "red" ends the call
        // silently.
        push("{\"tip\":\"arama-bitti\",\"tag\":\"arama-11\",\"sebep\":\"zaman\"}");
        push("{\"tip\":\"arama-bitti\",\"tag\":\"arama-12\",\"sebep\":\"red\"}");
        assertNull(record("arama-11"));
        assertNull(posted("arama-11", 8902));
        assertEquals("shadowium_mesaj", posted("cevapsiz-arama-11", 8903).getChannelId());
        assertNull(record("arama-12"));
        assertFalse(missed("arama-12"));
    }

    @Test
    public void unansweredCallEndsWithMissedNoticeWhenItsTimeRunsOut() throws Exception {
        screenOff();
        ring("arama-13", ",\"sureMs\":5000");
        // With sureMs 5000, the record survives 4999 ms and goes at exactly 5000 ms. At that point
        // AramaZamanAsimi's time-to-live run ends the call, cancels 8902 and posts the missed
        // notice.
        idle(4999);
        assertNotNull(record("arama-13"));
        idle(1);
        assertNull(record("arama-13"));
        assertNull(posted("arama-13", 8902));
        assertTrue(missed("arama-13"));
    }

    @Test
    public void rejectFromNotificationClearsCallClosesScreenAndTellsPage() throws Exception {
        // MainActivity is built first so that its webView exists to receive the rejection script.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ring("arama-14", "");
        GelenAramaActivity shown = screen("arama-14").get();
        app().sendBroadcast(new Intent(app(), AramaEylemAlici.class).setAction("com.elmevik.shadowium.ARAMA_REDDET")
                .putExtra("shadowium_arama_etiketi", "arama-14"));
        idle(0);
        assertNull(record("arama-14"));
        assertNull(posted("arama-14", 8902));
        assertTrue(shown.isFinishing());
        // The call id sent to the page is the JSON string "14", taken from tag "arama-14", inside
        // a shadowium-arama-red event.
        String js = shadowOf(main.webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("shadowium-arama-red") && js.contains("\"14\""));
    }

    @Test
    public void callScreenShowsCallerOverLockScreenWithTwoButtons() throws Exception {
        ring("arama-15", ",\"arayanAd\":\"ayse\"");
        GelenAramaActivity shown = screen("arama-15").get();
        // findViewsWithText matches case-insensitive substrings, so "A" also matches any text
        // containing an a.
        assertTrue(shows(shown, "A"));
        assertTrue(shows(shown, "ayse"));
        assertTrue(shadowOf(shown).getShowWhenLocked());
        assertTrue(shadowOf(shown).getTurnScreenOn());
        ImageView answer = (ImageView) button(shown, "Cevapla");
        // The answer button must show the ic_call_button drawable.
        assertEquals(R.drawable.ic_call_button, shadowOf(answer.getDrawable()).getCreatedFromResId());
        assertNotNull(button(shown, "Reddet"));
    }

    @Test
    public void rejectButtonClearsCallAndTellsPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ring("arama-16", "");
        GelenAramaActivity shown = screen("arama-16").get();
        // Reject is ButtonAction kind 0: it clears the call, tells the page and closes the screen,
        // with no missed notice.
        button(shown, "Reddet").performClick();
        idle(0);
        assertTrue(shown.isFinishing());
        assertNull(record("arama-16"));
        assertNull(posted("arama-16", 8902));
        assertFalse(missed("arama-16"));
        assertTrue(shadowOf(main.webView).getLastEvaluatedJavascript().contains("shadowium-arama-red"));
    }

    @Test
    public void answerButtonOpensMainActivityWithTheCall() throws Exception {
        ring("arama-17", ",\"url\":\"/arama/17\"");
        GelenAramaActivity shown = screen("arama-17").get();
        button(shown, "Cevapla").performClick();
        // The started intent carries both the call tag and the path from the ring's url.
        Intent opened = shadowOf(shown).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("arama-17", opened.getStringExtra("shadowium_arama_etiketi"));
        assertEquals("/arama/17", opened.getStringExtra("shadowium_bildirim_yolu"));
        assertTrue(shown.isFinishing());
    }

    /** Cevapla pressed on a locked phone, then the unlock ends as unlocked says. */
    private static GelenAramaActivity answerLocked(String tag, boolean unlocked) throws Exception {
        ring(tag, "");
        GelenAramaActivity shown = screen(tag).get();
        KeyguardManager keyguard = app().getSystemService(KeyguardManager.class);
        // The keyguard is locked before the click, so Cevapla requests a dismissal and starts
        // nothing yet.
        shadowOf(keyguard).setKeyguardLocked(true);
        button(shown, "Cevapla").performClick();
        assertNull(shadowOf(shown).getNextStartedActivity());
        // Changing the lock state ends the pending dismissal. Unlocked leads to onDismissSucceeded
        // and still locked to onDismissCancelled, as the two tests below expect.
        shadowOf(keyguard).setKeyguardLocked(!unlocked);
        return shown;
    }

    @Test
    public void answerWhileLockedWaitsForUnlock() throws Exception {
        GelenAramaActivity shown = answerLocked("arama-18", true);
        assertEquals(MainActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown.isFinishing());
    }

    @Test
    public void cancelledUnlockLeavesMissedNotice() throws Exception {
        GelenAramaActivity shown = answerLocked("arama-19", false);
        assertNull(shadowOf(shown).getNextStartedActivity());
        // A cancelled unlock goes through AnswerUnlockCallback, which posts the missed notice and
        // closes the screen.
        assertTrue(missed("arama-19"));
        assertTrue(shown.isFinishing());
    }

    @Test
    public void screenTimeoutLeavesMissedNoticeOnlyForAnActiveCall() throws Exception {
        screenOff();
        ring("arama-20", ",\"sureMs\":60000");
        // The ring sets endTime to now + 60000, so end is about now + 1000, and idle(1000) reaches
        // the screen's own timeout while arama-20 is still active.
        long end = record("arama-20").endTime - 59000;
        GelenAramaActivity active = Robolectric.buildActivity(GelenAramaActivity.class,
                GelenAramaActivity.Companion.createIntent(app(), "Ayse", null, "arama-20", end)).setup().get();
        idle(1000);
        assertTrue(active.isFinishing());
        assertTrue(missed("arama-20"));
        GelenAramaActivity ended = Robolectric.buildActivity(GelenAramaActivity.class,
                GelenAramaActivity.Companion.createIntent(app(), "Ayse", null, "arama-21", end + 1000)).setup().get();
        idle(1000);
        assertTrue(ended.isFinishing());
        assertFalse(missed("arama-21"));
    }

    @Test
    public void backPressLeavesMissedNoticeWhileCallIsActive() throws Exception {
        ring("arama-22", "");
        GelenAramaActivity shown = screen("arama-22").get();
        // Backing out of an active call ends it and leaves a missed notice.
        shown.onBackPressed();
        assertTrue(shown.isFinishing());
        assertTrue(missed("arama-22"));
        assertNull(record("arama-22"));
    }

    @Test
    public void newCallReplacesShownOneWhichBecomesMissed() throws Exception {
        screenOff();
        ring("arama-23", ",\"arayanAd\":\"Ayse\"");
        ring("arama-24", ",\"arayanAd\":\"Can\"");
        ActivityController<GelenAramaActivity> controller = screen("arama-23");
        BildirimKanali.AramaKaydi second = record("arama-24");
        // A new intent for arama-24 replaces the shown call on the same activity. arama-23 then
        // becomes missed and its record is cleared.
        controller.newIntent(GelenAramaActivity.Companion.createIntent(app(), second.caller, null, "arama-24", second.endTime));
        GelenAramaActivity shown = controller.get();
        assertEquals("arama-24", shown.callTag);
        assertTrue(shows(shown, "Can"));
        assertFalse(shown.isFinishing());
        assertTrue(missed("arama-23"));
        assertNull(record("arama-23"));
        // A recreation (rotation) starts the screen again from the activity's latest intent.
        controller.pause().stop().destroy();
        // The screen is rebuilt from getIntent(), which must now be the arama-24 intent.
        shown = Robolectric.buildActivity(GelenAramaActivity.class, shown.getIntent()).setup().get();
        assertEquals("arama-24", shown.callTag);
        assertFalse(shown.isFinishing());
    }

    @Test
    public void closingFromElsewhereEndsOnlyTheScreenOfThatCall() throws Exception {
        ring("arama-25", "");
        GelenAramaActivity shown = screen("arama-25").get();
        // runOnActivity only closes the screen when its callTag equals the given tag, so
        // "arama-26" leaves it open.
        GelenAramaActivity.Companion.runOnActivity("arama-26");
        assertFalse(shown.isFinishing());
        GelenAramaActivity.Companion.runOnActivity("arama-25");
        assertTrue(shown.isFinishing());
    }

    @Test
    public void notificationMovesToScreenChannelOnResumeAndBackOnStop() throws Exception {
        screenOff();
        ring("arama-27", "");
        assertEquals("shadowium_arama_zil", channel("arama-27"));
        shadowOf(app().getSystemService(PowerManager.class)).setIsInteractive(true);
        ActivityController<GelenAramaActivity> controller = screen("arama-27");
        // Resuming the screen moves notification 8902 to the screen channel, and stopping it moves
        // the notification back to the ringing channel.
        assertEquals("shadowium_arama_ekran", channel("arama-27"));
        controller.pause().stop();
        assertEquals("shadowium_arama_zil", channel("arama-27"));
    }
}
