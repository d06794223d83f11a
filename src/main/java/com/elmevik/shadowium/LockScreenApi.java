/*
 * The API 27 calls that let an activity show over the lock screen and turn the screen on.
 */
package com.elmevik.shadowium;

import android.app.Activity;

public final class LockScreenApi {

    public static void showWhenLocked(Activity activity) {
        activity.setShowWhenLocked(true);
    }

    public static void turnScreenOn(Activity activity) {
        activity.setTurnScreenOn(true);
    }
}
