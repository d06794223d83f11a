/*
 * Hands each thermal status change to MainActivity.pushThermalLevel.
 */
package com.elmevik.shadowium;

import android.os.PowerManager;

public final class ThermalStatusListener implements PowerManager.OnThermalStatusChangedListener {
    /**
     * The listener holds the activity strongly, so the activity stays reachable for as long as
     * this listener is registered.
     */
    private final MainActivity activity;

    public ThermalStatusListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onThermalStatusChanged(int status) {
        // The PowerManager status constant is passed on exactly as reported; this class does no
        // mapping or filtering.
        activity.pushThermalLevel(status);
    }
}
