/*
 * The start: runs the app as Android would, with Robolectric as the host. It launches the
 * manifest's launcher activity, starts the service that activity asked for, and lets the app run
 * for a few seconds against the event-server stand-in, which serves the events file named by
 * -Devents. Then it prints what the app did. README: "Start the app".
 */
package com.elmevik.shadowium;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpsServer;

import eventserver.EventServer;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWebView;

/**
 * The runner leaves Ipc uninstrumented. The two shadows print what the app posts, cancels, loads
 * and runs in its WebView.
 */
@RunWith(ShadowiumRunner.class)
@Config(shadows = {ShadowiusStart.PrintingNotificationManager.class, ShadowiusStart.PrintingWebView.class})
public class ShadowiusStart {

    @Test
    public void start() throws Exception {
        String events = System.getProperty("events", "stubs/eventserver/sample-events.txt");
        // The same random session value goes to EventServer.start and into the shadowium_session
        // cookie set below.
        String session = UUID.randomUUID().toString();
        HttpsServer server = EventServer.start(Paths.get(events), session, 443);
        System.out.println("[start] event server stand-in serving " + events);
        // The finally stops the HTTPS server even when the launch or the run loop throws.
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("[start] launching " + launch.getComponent().getClassName());
            // The launcher is found by class name, so whatever activity the manifest names is
            // started. setup() takes it through create, start and resume.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Robolectric.buildActivity(launcher, launch).setup();
            CookieManager.getInstance().setCookie("https://portal.example", "shadowium_session=" + session);

            Intent serviceIntent = shadowOf(app).getNextStartedService();
            System.out.println("[start] service asked for: " + serviceIntent.getComponent().getClassName());
            // The service is built from the intent the activity started, so it gets that intent's
            // extras. startCommand passes flags 0 and start id 1.
            BildirimServisi service = Robolectric.buildService(BildirimServisi.class, serviceIntent).create().startCommand(0, 1).get();

            // Sixty ticks of 100 ms make about six seconds. The sleep lets real time pass for work
            // off the main thread, and idleFor moves the main looper's clock by the same 100 ms so
            // its timed runnables run.
            for (int tick = 0; tick < 60; tick++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // Drains every activity start queued in the tick. Starts with no component, such
                // as settings screens, are printed by their action.
                for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                    System.out.println("[activity] " + (started.getComponent() != null ? started.getComponent().getShortClassName() : started.getAction()) + " " + started.getExtras());
                }
            }
            service.onDestroy();
        } finally {
            server.stop(0);
        }
    }

    /** Prints each notification the app posts or cancels. */
    @Implements(NotificationManager.class)
    public static class PrintingNotificationManager extends ShadowNotificationManager {
        @Implementation
        @Override
        protected void notify(String tag, int id, Notification n) {
            CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            // Notification id 8901 is printed as a status line with its text only. Other
            // notifications show channel, tag, title and text.
            if (id == 8901) {
                System.out.println("[status] " + text);
            } else {
                System.out.println("[notification] " + n.getChannelId() + " " + (tag == null ? "" : tag + " ") + "\""
                        + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\": " + text);
            }
            // Calling super keeps the shadow's record, so posted notifications can still be looked
            // up.
            super.notify(tag, id, n);
        }

        @Implementation
        @Override
        protected void cancel(String tag, int id) {
            System.out.println("[cancel] " + tag + " " + id);
            // Calling super removes the notification from the shadow's record as well as printing
            // the cancel.
            super.cancel(tag, id);
        }
    }

    /** Prints each page load and each script the app runs in the WebView. */
    @Implements(WebView.class)
    public static class PrintingWebView extends ShadowWebView {
        @Implementation
        @Override
        protected void loadUrl(String url) {
            System.out.println("[webview] load " + url);
            // Calling super keeps the URL readable through getLastLoadedUrl.
            super.loadUrl(url);
        }

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            System.out.println("[webview] js " + script);
            // Calling super keeps the script and its callback, so a caller can still answer the
            // script.
            super.evaluateJavascript(script, callback);
        }
    }
}
