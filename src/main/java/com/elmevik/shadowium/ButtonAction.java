/*
 * The call screen's buttons. Kind 0 rejects: the call is cleared, the page is told the call id
 * and the screen closes. Kind 1 answers through GelenAramaActivity.cevapla.
 */
package com.elmevik.shadowium;

import callback.Action;

public final class ButtonAction implements Action {
    private final GelenAramaActivity activity;
    private final int kind;

    public ButtonAction(GelenAramaActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void invoke() {
        if (kind == 1) {
            activity.cevapla();
            return;
        }
        activity.dismissNotification();
        String aramaId = AramaEtiketi.extractTag(activity.callTag);
        if (aramaId != null) {
            MainActivity.Companion.dispatchCallEvent(aramaId);
        }
        activity.endCall();
    }
}
