/*
 * The overlay dialog's "Ayarlara git" button: opens the overlay-permission settings of this
 * package. kind 0 is the only kind the app builds.
 */
package com.elmevik.shadowium;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class SettingsClickListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public SettingsClickListener(int kind, MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())));
    }
}
