/*
 * Receives the outcome of a keyguard dismissal made while answering: on success it starts the
 * stored intent, and on cancel or error it posts a missed-call notification, built from the
 * activity's still-intact fields, before closing the call screen.
 */
package com.elmevik.shadowium;

import android.app.KeyguardManager;
import android.content.Intent;

public final class AnswerUnlockCallback extends KeyguardManager.KeyguardDismissCallback {

    public final GelenAramaActivity activity;
    public final Intent intent;

    public AnswerUnlockCallback(GelenAramaActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void onDismissCancelled() {
        BildirimKanali.showMissedCallNotification(this.activity, this.activity.callerName, this.activity.notificationPath, this.activity.callTag);
        this.activity.endCall();
    }

    @Override
    public final void onDismissError() {
        BildirimKanali.showMissedCallNotification(this.activity, this.activity.callerName, this.activity.notificationPath, this.activity.callTag);
        this.activity.endCall();
    }

    @Override
    public final void onDismissSucceeded() {
        // The intent is started before endCall finishes the activity.
        this.activity.startActivity(this.intent);
        this.activity.endCall();
    }
}
