/*
 * Runs on the call screen's UI thread and closes that screen when it shows the given call tag.
 * kind 2 is the only kind the app builds.
 */
package common;

import android.app.Activity;

import com.elmevik.shadowium.GelenAramaActivity;

public final class UiTask implements Runnable {
    private final String tag;
    private final Activity activity;

    public UiTask(int kind, String tag, Activity activity) {
        this.tag = tag;
        this.activity = activity;
    }

    @Override
    public void run() {
        GelenAramaActivity screen = (GelenAramaActivity) activity;
        if (screen.callTag.equals(tag)) {
            screen.endCall();
        }
    }
}
