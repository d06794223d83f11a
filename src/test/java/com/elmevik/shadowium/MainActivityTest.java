package com.elmevik.shadowium;

import static com.elmevik.shadowium.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(ShadowiumRunner.class)
@Config(shadows = MainActivityTest.DebuggingFlag.class)
public class MainActivityTest {
    private static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";

    /** Keeps the last value given to WebView.setWebContentsDebuggingEnabled. */
    @Implements(WebView.class)
    public static class DebuggingFlag extends ShadowWebView {
        static Boolean enabled;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean on) {
            enabled = on;
        }
    }

    @Before
    public void setUp() {
        reset();
    }

    private static ActivityController<MainActivity> launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static Intent withPath(String path) {
        return new Intent(app(), MainActivity.class).putExtra("shadowium_bildirim_yolu", path);
    }

    private static String lastJs(MainActivity activity) {
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    @Test
    public void launchShowsPortalWithBridgesStartsServiceAndAsksForNotifications() {
        MainActivity activity = launch(null).get();
        WebView webView = activity.webView;
        assertTrue(webView instanceof RustWebView);
        assertSame(webView, activity.<android.view.ViewGroup>findViewById(android.R.id.content).getChildAt(0));
        assertEquals("https://portal.example/", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shadowOf(webView).getJavascriptInterface("ShadowiumIsi"));
        assertNotNull(shadowOf(webView).getJavascriptInterface("ShadowiumCihaz"));
        assertTrue(shadowOf(webView).getJavascriptInterface("ipc") instanceof Ipc);
        assertEquals(0, activity.getWindow().getStatusBarColor());
        assertEquals(BildirimServisi.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertTrue(ShadowLog.getLogsForTag("ShadowiumOnbellek").stream().anyMatch(l -> l.msg.equals("kota=536870912 varsayilan=20971520")));
        assertEquals(7801, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Boolean.FALSE, DebuggingFlag.enabled);
    }

    @Test
    public void permissionChainAsksBatteryThenOverlayOnceEach() {
        ActivityController<MainActivity> controller = launch(null);
        MainActivity activity = controller.get();
        shadowOf(activity).getNextStartedActivity();
        activity.onRequestPermissionsResult(7801, new String[] {POST_NOTIFICATIONS}, new int[] {-1});
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(app()).grantPermissions(POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(7801, new String[] {POST_NOTIFICATIONS}, new int[] {0});
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", shadowOf(activity).getNextStartedActivity().getAction());
        activity.onRequestPermissionsResult(7801, new String[] {POST_NOTIFICATIONS}, new int[] {0});
        assertNull(shadowOf(activity).getNextStartedActivity());

        controller.pause().resume();
        controller.pause().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:com.elmevik.shadowium", settings.getDataString());
    }

    @Test
    public void notificationsAlreadyAllowedGoStraightToBatteryThenOverlay() {
        shadowOf(app()).grantPermissions(POST_NOTIFICATIONS);
        MainActivity activity = launch(null).get();
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void notificationTapGoesToPageThenLoadsPathUnlessPageHandledIt() {
        ActivityController<MainActivity> controller = launch(withPath("/mesajlar/5"));
        MainActivity activity = controller.get();
        idle(0);
        assertTrue(lastJs(activity).contains("'shadowium-bildirim-tik',{detail:\"\\/mesajlar\\/5\""));
        shadowOf(activity.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertEquals("https://portal.example/mesajlar/5", shadowOf(activity.webView).getLastLoadedUrl());

        controller.newIntent(withPath("/profil"));
        idle(0);
        shadowOf(activity.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertEquals("https://portal.example/mesajlar/5", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void invalidNotificationPathIsDropped() {
        ActivityController<MainActivity> controller = launch(withPath("//evil.example"));
        idle(0);
        controller.newIntent(withPath("@evil.example"));
        idle(0);
        assertFalse(lastJs(controller.get()).contains("shadowium-bildirim-tik"));
        assertNull(controller.get().pendingNotificationPath);
    }

    @Test
    public void validPathAcceptsOnlyInAppPaths() {
        assertEquals("/a/b?c=1", BildirimYolu.validPath("/a/b?c=1"));
        for (String bad : new String[] {"//evil.example", "@evil.example", "/a b", "/a\\b", "/a\u0007", "https://x"}) {
            assertNull(bad, BildirimYolu.validPath(bad));
        }
    }

    @Test
    public void gameUrlTurnsLandscapeHidesBarsAndCancelsCalls() throws Exception {
        MainActivity activity = launch(null).get();
        shadowOf(app().getSystemService(PowerManager.class)).setIsInteractive(false);
        push("{\"zil\":true,\"tag\":\"arama-60\"}");
        activity.webView.loadUrl("https://portal.example/play/3");
        idle(250);
        assertEquals(6, activity.getRequestedOrientation());
        assertTrue(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        View decor = activity.getWindow().getDecorView();
        assertFalse(decor.getRootWindowInsets().isVisible(WindowInsets.Type.statusBars()));
        assertNull(posted("arama-60", 8902));
        assertTrue(((BildirimKanali.AramaKaydi) BildirimKanali.aktifAramalar.get("arama-60")).ended);

        activity.webView.loadUrl("https://portal.example/lobby");
        idle(250);
        assertEquals(-1, activity.getRequestedOrientation());
        assertFalse(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        assertTrue(decor.getRootWindowInsets().isVisible(WindowInsets.Type.statusBars()));
    }

    @Test
    public void thermalChangeReachesPageAndBridge() {
        MainActivity activity = launch(null).get();
        shadowOf(app().getSystemService(PowerManager.class)).setCurrentThermalStatus(3);
        assertEquals("window.__shadowiumIsi&&window.__shadowiumIsi(3)", lastJs(activity));
        MainActivity.IsiKopru bridge = (MainActivity.IsiKopru) shadowOf(activity.webView).getJavascriptInterface("ShadowiumIsi");
        assertEquals(3, bridge.seviye());
        assertEquals("SEVERE", bridge.ad());
    }

    @Test
    public void thermalNamesCoverEveryStatus() {
        MainActivity activity = launch(null).get();
        MainActivity.IsiKopru bridge = activity.new IsiKopru();
        String[] names = {"NONE", "LIGHT", "MODERATE", "SEVERE", "CRITICAL", "EMERGENCY", "SHUTDOWN", "BILINMEYEN(7)"};
        for (int level = 0; level < names.length; level++) {
            activity.thermalLevel = level;
            assertEquals(names[level], bridge.ad());
        }
    }

    private static String kimlik() {
        MainActivity activity = launch(null).get();
        return ((MainActivity.CihazKopru) shadowOf(activity.webView).getJavascriptInterface("ShadowiumCihaz")).kimlik();
    }

    @Test
    public void deviceIdIsStableAndMalformedStoredIdIsReplaced() {
        String first = kimlik();
        CihazKimligi.cachedDeviceId = null;
        assertEquals(first, kimlik());
        SharedPreferences prefs = app().getSharedPreferences("shadowium_kabuk", 0);
        assertEquals(first, prefs.getString("cihazId", null));

        prefs.edit().putString("cihazId", "bad id!").commit();
        CihazKimligi.cachedDeviceId = null;
        String replaced = kimlik();
        assertNotEquals("bad id!", replaced);
        assertEquals(replaced, prefs.getString("cihazId", null));
    }

    @Test
    public void answeredIntentCancelsCallAndClosesItsScreen() throws Exception {
        shadowOf(app().getSystemService(PowerManager.class)).setIsInteractive(false);
        push("{\"zil\":true,\"tag\":\"arama-61\"}");
        GelenAramaActivity screen = Robolectric.buildActivity(GelenAramaActivity.class,
                GelenAramaActivity.Companion.createIntent(app(), "Ayse", null, "arama-61", 0)).setup().get();
        launch(new Intent(app(), MainActivity.class).putExtra("shadowium_arama_etiketi", "arama-61"));
        assertNull(posted("arama-61", 8902));
        assertNull(BildirimKanali.aktifAramalar.get("arama-61"));
        assertTrue(BildirimKanali.isRecentlyEnded("arama-61"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rejectedCallEventRunsInPage() {
        MainActivity activity = launch(null).get();
        MainActivity.Companion.dispatchCallEvent("42");
        idle(0);
        assertEquals("window.dispatchEvent(new CustomEvent('shadowium-arama-red',{detail:\"42\"}))", lastJs(activity));
    }

    @Test
    public void ipcMessageFromPageReachesNativeCore() {
        MainActivity activity = launch(null).get();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            ((Ipc) shadowOf(activity.webView).getJavascriptInterface("ipc")).postMessage("merhaba");
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("[main] merhaba"));
    }
}
