/*
 * Hosts the app's WebView inside the Tauri activity and bridges it to native features. A 250 ms
 * loop on the main-thread handler hands notification taps to the page and switches a landscape
 * fullscreen game mode when OyunKipi matches the URL path. A thermal listener pushes the device
 * thermal status into the page. Launch and later intents both go through handleIntent.
 * onWebViewCreate must run before the loop, the thermal push or the JavaScript bridges can reach
 * the page, since they all read the webView field. Permission prompts form a chain (notifications,
 * then battery exemption, then overlay), and shared preferences make each one ask only once.
 */
package com.elmevik.shadowium;

import L.A0_2;
import L.C0_2;
import L.z0_2;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.activity.H_2;
import androidx.activity.I_2;
import androidx.activity.q_2;

import java.lang.ref.WeakReference;

import org.chromium.support_lib_boundary.HttpCacheBoundaryInterface;

import p0.h0_2;

import kotlin.Result;

import z.J_2;

import J.d_2;
import B0.h;
import D.i;
import l0.j_2;
import l0.k_2;
import l0.l_2;
import l0.g_2;

public final class MainActivity extends TauriActivity {
    /**
     * Static, so Companion.dispatchCallEvent can post scripts to the main thread without an
     * activity instance.
     */
    public static final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak, so this static slot does not keep a destroyed activity's WebView alive.
     */
    public static volatile WeakReference<WebView> webViewRef;
    /**
     * Per-instance handler that schedules urlWatcher; onPause and onDestroy remove the callback
     * from it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Last applied game-mode state. The watcher calls setFullscreenMode only when the URL-derived
     * value differs, so the window is not reconfigured on every tick.
     */
    public boolean gameScreenActive;
    /**
     * Set by handleIntent and reset to null by the next watcher tick, but only once the WebView
     * reports a URL.
     */
    public String pendingNotificationPath;
    public ThermalStatusListener thermalListener;
    /**
     * Latest PowerManager thermal status, normally 0 to 6. IsiKopru also reads it from the
     * JavaScript bridge.
     */
    public int thermalLevel;
    public WebView webView;
    // Runs every 250 ms: hands a pending notification tap to the page and toggles game mode by URL.
    public final Runnable urlWatcher = new Runnable() {
        @Override
        public final void run() {
            MainActivity activity = MainActivity.this;
            WebView view = activity.webView;
            if (view != null) {
                String url = view.getUrl();
                if (url != null) {
                    String path = activity.pendingNotificationPath;
                    if (path != null) {
                        String script = null;
                        // Cleared before validation, so a tap is consumed once even when its path
                        // is rejected.
                        activity.pendingNotificationPath = null;
                        String validPath = BildirimYolu.validPath(path);
                        String target;
                        if (validPath != null) {
                            target = "https://portal.example".concat(validPath);
                        } else {
                            target = null;
                        }
                        String eventPath = BildirimYolu.validPath(path);
                        if (eventPath != null) {
                            // The script returns whether the page cancelled the event.
                            script = "(function(){var e=new CustomEvent('shadowium-bildirim-tik',{detail:"
                                    + BildirimYolu.quoteJson(eventPath)
                                    + ",cancelable:true});window.dispatchEvent(e);return e.defaultPrevented})()";
                        }
                        // Both values depend on the same validation, so they are null together.
                        // When they are null the tap is dropped and the game-mode check below
                        // still runs on this tick.
                        if (target != null && script != null) {
                            WebView current = activity.webView;
                            if (current == null) {
                                activity.handler.postDelayed(this, 250L);
                                return;
                            }
                            // The callback gets the defaultPrevented result and the fallback
                            // target. The game-mode check is skipped on this tick and happens on
                            // the next one.
                            current.evaluateJavascript(script, new JsEvaluationCallback(current, target));
                            activity.handler.postDelayed(this, 250L);
                            return;
                        }
                    }
                    boolean game = OyunKipi.isGameUrl(url);
                    if (game != activity.gameScreenActive) {
                        activity.gameScreenActive = game;
                        activity.setFullscreenMode(game);
                        if (game) {
                            // Entering game mode calls BildirimKanali.cancelAllCalls; leaving it
                            // does not.
                            BildirimKanali.cancelAllCalls(activity);
                        }
                    }
                }
            }
            // Reschedules itself on every path, so the loop stops only when onPause or onDestroy
            // removes the callback.
            activity.handler.postDelayed(this, 250L);
        }
    };

    @Override
    public final void onCreate(Bundle bundle) {
        I_2 glass = new I_2(0, 0, 0, H_2.j);
        q_2.a(this, glass, new I_2(q_2.a, q_2.b, 0, H_2.j));
        // Remote debugging of the pages is on only in a debuggable build.
        WebView.setWebContentsDebuggingEnabled((this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        super.onCreate(bundle);
        // POST_NOTIFICATIONS is a runtime permission only from API 33. Request code 7801 is
        // matched in onRequestPermissionsResult to continue the prompt chain.
        if(Build.VERSION.SDK_INT >= 33) {
            if(this.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 7801);
            }
        }
        // With notifications already allowed no result comes back, so the chain goes on to the
        // battery-exemption request at once.
        if(Build.VERSION.SDK_INT < 33 || this.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
            this.onRequestPermissionsResult(7801, new String[]{"android.permission.POST_NOTIFICATIONS"}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        // Handles the launching intent; intents that arrive later come through onNewIntent.
        handleIntent(this.getIntent());
    }

    @Override
    public final void onDestroy() {
        this.handler.removeCallbacks(this.urlWatcher);
        ThermalStatusListener listener = this.thermalListener;
        if(listener != null) {
            // The thermal listener API exists only from API 29, the same bound
            // registerThermalListener uses.
            if(Build.VERSION.SDK_INT >= 29) {
                PowerManager powerManager = this.getSystemService(PowerManager.class);
                if(powerManager != null) {
                    powerManager.removeThermalStatusListener(listener);
                }
            }
            this.thermalListener = null;
        }
        WeakReference weakReference = MainActivity.webViewRef;
        // Clears the shared slot only if it still points at this activity's WebView, so a newer
        // activity that already replaced it keeps its entry.
        if((weakReference == null ? null : weakReference.get()) == this.webView) {
            MainActivity.webViewRef = null;
        }
        super.onDestroy();
    }


    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the newest intent.
        this.setIntent(intent);
        this.handleIntent(intent);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Stops the loop while paused; onResume restarts it.
        this.handler.removeCallbacks(this.urlWatcher);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 7801) {
            // An empty result array, as when the request is cancelled, yields null and ends the
            // chain.
            Integer num = grantResults.length == 0 ? null : Integer.valueOf(grantResults[0]);
            if(num != null) {
                // 0 is PERMISSION_GRANTED; only a granted notification permission leads on to the
                // battery-exemption request.
                if(num.intValue() == 0) {
                    PowerManager powerManager = this.getSystemService(PowerManager.class);
                    if(powerManager != null) {
                        if(!powerManager.isIgnoringBatteryOptimizations(this.getPackageName())) {
                            SharedPreferences sharedPreferences = this.getSharedPreferences("shadowium_kabuk", MODE_PRIVATE);
                            // The flag is written before launching settings, so the request
                            // happens at most once even if startActivity throws.
                            // showOverlayPermissionDialog reads the same flag to decide it may
                            // move on.
                            if(!sharedPreferences.getBoolean("pilMuafiyetiSoruldu", false)) {
                                sharedPreferences.edit().putBoolean("pilMuafiyetiSoruldu", true).apply();
                                Intent intent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS").setData(Uri.parse("package:" + this.getPackageName()));
                                try {
                                    this.startActivity(intent);
                                    return;
                                }
                                catch (Throwable unused_ex) {
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Removing first prevents a second copy of the loop if one was already queued.
        this.handler.removeCallbacks(this.urlWatcher);
        this.handler.post(this.urlWatcher);
        this.registerThermalListener();
        this.showOverlayPermissionDialog();
        // Re-sends the stored level, then recomputes game mode from the current URL instead of
        // trusting the saved flag. With no WebView or URL, game mode is off.
        this.pushThermalLevel(this.thermalLevel);
        String url = this.webView == null ? null : this.webView.getUrl();
        this.gameScreenActive = url != null && OyunKipi.isGameUrl(url);
        this.setFullscreenMode(this.gameScreenActive);
        if(this.gameScreenActive) {
            BildirimKanali.cancelAllCalls(this);
        }
    }

    @Override
    public final void onWebViewCreate(RustWebView rustWebView) {
        this.webView = rustWebView;
        // Published for static callers; onDestroy clears it.
        MainActivity.webViewRef = new WeakReference<>(rustWebView);
        Object result = null;
        // Raises the HTTP cache quota of the default profile to 512 MiB where supported.
        if(h0_2.x("MULTI_PROFILE") && h0_2.x("HTTP_CACHE_MANAGER")) {
            try {
                j_2 profileProvider = k_2.c;
                if(!profileProvider.b()) {
                    throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
                }
                if(h.l == null) {
                    h.l = new h(l_2.a.getProfileStore());
                }
                h profileStore = h.l;
                if(!profileProvider.b()) {
                    throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
                }
                // computeIfAbsent creates the "Default" profile entry on first access and reuses
                // it afterwards.
                i httpCache = profileStore.k.computeIfAbsent("Default", new g_2(profileStore)).a();
                HttpCacheBoundaryInterface cacheBoundary = (HttpCacheBoundaryInterface)httpCache.j;
                cacheBoundary.setQuotaBytes(0x20000000L);
                result = Log.i(
                        "ShadowiumOnbellek",
                        "kota=" + cacheBoundary.getQuotaBytes() + " varsayilan=" + cacheBoundary.getDefaultQuotaBytes()
                    );
            }
            catch (Throwable th) {
                result = new Result.Failure(th);
            }
            // Any failure in the cache setup is only logged; WebView setup continues either way.
            Throwable failure = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
            if(failure != null) {
                Log.w("ShadowiumOnbellek", "kurulamadi", failure);
            }
        }
        else {
            Log.i("ShadowiumOnbellek", "desteklenmiyor");
        }
        // 1 is IMPORTANT_FOR_ACCESSIBILITY_YES.
        rustWebView.setImportantForAccessibility(1);
        // Pages reach the thermal level through window.ShadowiumIsi.
        rustWebView.addJavascriptInterface(new IsiKopru(), "ShadowiumIsi");
        // The device id is read once here and stays fixed for this bridge, exposed as
        // window.ShadowiumCihaz.
        rustWebView.addJavascriptInterface(new CihazKopru(CihazKimligi.INSTANCE.getDeviceId(this)), "ShadowiumCihaz");
        Intent intent = new Intent(this, BildirimServisi.class);

        try {
            // From API 26 the service start goes through d_2.r, below that through startService.
            // Start failures are logged and do not stop the rest of the setup.
            if (Build.VERSION.SDK_INT >= 26) {
                d_2.r(this, intent);
            } else {
                this.startService(intent);
            }
        } catch (Exception exception) {
            Log.w("ShadowiumKanali", "servis baslatilamadi: " + exception.getMessage());
        }

        // Starts the loop now that webView is set; earlier ticks would find no view.
        this.handler.removeCallbacks(this.urlWatcher);
        this.handler.post(this.urlWatcher);
        this.registerThermalListener();
        this.showOverlayPermissionDialog();
    }

    /**
     * JavascriptInterface methods run on a WebView background thread and read thermalLevel without
     * locking.
     */
    public final class IsiKopru {
        @JavascriptInterface
        public final int seviye() {
            return MainActivity.this.thermalLevel;
        }


        @JavascriptInterface
        public final String ad() {
            // Maps PowerManager THERMAL_STATUS values 0 to 6 to names. Any other value falls
            // through both switches, so 7 gives "BILINMEYEN(7)".
            int level = MainActivity.this.thermalLevel;
            switch(level) {
                case 0: {
                    return "NONE";
                }
                case 2: {
                    return "MODERATE";
                }
                case 3: {
                    return "SEVERE";
                }
                case 4: {
                    return "CRITICAL";
                }
                case 6: {
                    return "SHUTDOWN";
                }
            }
            switch(level) {
                case 1: {
                    return "LIGHT";
                }
                case 5: {
                    return "EMERGENCY";
                }
            }
            return "BILINMEYEN(" + level + ")";
        }
    }

    /**
     * The call-tag extra and the notification-path extra are checked independently, so one intent
     * can trigger both.
     */
    public final void handleIntent(Intent intent) {
        if(intent != null) {
            String callTag = intent.getStringExtra("shadowium_arama_etiketi");
            if(callTag != null) {
                new J_2(this).a(8902, callTag);
                BildirimKanali.endCall(callTag);
                GelenAramaActivity.Companion.runOnActivity(callTag);
            }
        }
        if(intent != null) {
            String notificationPath = intent.getStringExtra("shadowium_bildirim_yolu");
            if(notificationPath != null) {
                this.pendingNotificationPath = notificationPath;
                // Reposting runs the watcher right away instead of waiting up to 250 ms.
                this.handler.removeCallbacks(this.urlWatcher);
                this.handler.post(this.urlWatcher);
            }
        }
    }

    public final void registerThermalListener() {
        // Keeps a single listener registered; onDestroy nulls the field so a later call can
        // register again.
        if(Build.VERSION.SDK_INT < 29 || this.thermalListener != null) {
            return;
        }
        PowerManager powerManager = this.getSystemService(PowerManager.class);
        if(powerManager == null) {
            return;
        }
        ThermalStatusListener listener = new ThermalStatusListener(this);
        powerManager.addThermalStatusListener(listener);
        this.thermalListener = listener;
        // Pushes the current status at registration, so the page has a value before any change is
        // reported.
        this.pushThermalLevel(powerManager.getCurrentThermalStatus());
    }

    /**
     * The level is stored even without a WebView, so onResume and IsiKopru can read it later. The
     * script calls the page hook only if window.__shadowiumIsi exists.
     */
    public final void pushThermalLevel(int level) {
        this.thermalLevel = level;
        WebView webView = this.webView;
        if(webView != null) {
            webView.evaluateJavascript("window.__shadowiumIsi&&window.__shadowiumIsi(" + level + ")", null);
        }
    }

    public final void setFullscreenMode(boolean aktif) {
        h0_2 controller;
        Window window = this.getWindow();
        View decorView = this.getWindow().getDecorView();
        i viewWrapper = new i(decorView);
        // Picks the insets-controller type by API level: 30 and up, 26 to 29, and older.
        if(Build.VERSION.SDK_INT >= 30) {
            C0_2 insetsController = new C0_2(window.getInsetsController(), viewWrapper);
            insetsController.p = window;
            controller = insetsController;
        }
        else if(Build.VERSION.SDK_INT >= 26) {
            controller = new A0_2(window, viewWrapper);
        }
        else {
            controller = new z0_2(window, viewWrapper);
        }
        if(aktif) {
            // 6 is SCREEN_ORIENTATION_SENSOR_LANDSCAPE and 128 is FLAG_KEEP_SCREEN_ON.
            this.setRequestedOrientation(6);
            this.getWindow().addFlags(128);
            controller.G();
            controller.u();
            return;
        }
        // -1 is SCREEN_ORIENTATION_UNSPECIFIED, which restores normal rotation, and the
        // keep-screen-on flag is dropped.
        this.setRequestedOrientation(-1);
        this.getWindow().clearFlags(128);
        controller.J(7);
    }

    public final void showOverlayPermissionDialog() {
        // Waits until notifications are settled (granted, or below API 33) and the battery step is
        // done (already exempt, or asked once). The dialog is then shown at most once, since
        // ustteGostermeSoruldu is saved before it opens.
        if(!Settings.canDrawOverlays(this) && (Build.VERSION.SDK_INT < 33 || this.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED)) {
            SharedPreferences sharedPreferences = this.getSharedPreferences("shadowium_kabuk", MODE_PRIVATE);
            PowerManager powerManager = this.getSystemService(PowerManager.class);
            if((powerManager != null && powerManager.isIgnoringBatteryOptimizations(this.getPackageName())) || sharedPreferences.getBoolean("pilMuafiyetiSoruldu", false)) {
                if(!sharedPreferences.getBoolean("ustteGostermeSoruldu", false)) {
                    sharedPreferences.edit().putBoolean("ustteGostermeSoruldu", true).apply();
                    new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                        .setTitle("Gelen aramalar tam ekran")
                        .setMessage("Biri seni aradığında, telefonu kullanırken de arama ekranının tam ekran açılması için \"Diğer uygulamaların üzerinde göster\" iznini aç.\n\nXiaomi\'de aynı sayfadaki \"Arka planda çalışırken açılır pencere göster\" ve \"Kilit ekranında göster\" izinlerini de aç.")
                        .setPositiveButton("Ayarlara git", new SettingsClickListener(0, this))
                        .setNegativeButton("Şimdi değil", null)
                        .show();
                }
            }
        }
    }

    public static final class Companion {
        /**
         * Posts a shadowium-arama-red event with the JSON-quoted tag through the static uiHandler,
         * so any thread may call it.
         */
        public static void dispatchCallEvent(String callId) {
            String script = "window.dispatchEvent(new CustomEvent('shadowium-arama-red',{detail:" + BildirimYolu.quoteJson(callId) + "}))";
            MainActivity.uiHandler.post(new TaskRunner(2, script));
        }
    }

    /**
     * Holds an id fixed at construction and returns it unchanged to the page.
     */
    public final class CihazKopru {
        public final String deviceId;

        @JavascriptInterface
        public final String kimlik() {
            return this.deviceId;
        }


        public CihazKopru(String deviceId) {
            this.deviceId = deviceId;
        }
    }
}
