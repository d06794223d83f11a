/*
 * Posted on the main looper for a ringing call. Built as (tag, context, record) it is the call's
 * time to live: if the record is still the active one for the tag, the call ends as endCall does,
 * its notification is cancelled, its screen closed and a missed-call notice posted. Built as
 * (tag, record, context) it is the check made 2 s after the call screen was started: if the call
 * is still active but no call screen shows it, the notification is reposted on the ringing channel.
 */
package com.elmevik.shadowium;

import android.content.Context;

import z.J_2;

public final class AramaZamanAsimi implements Runnable {
    private final String tag;
    private final Context context;
    private final BildirimKanali.AramaKaydi record;
    /** True for the 2 s screen check, false for the time to live. */
    private final boolean screenCheck;

    public AramaZamanAsimi(String tag, Context context, BildirimKanali.AramaKaydi record) {
        this(tag, context, record, false);
    }

    public AramaZamanAsimi(String tag, BildirimKanali.AramaKaydi record, Context context) {
        this(tag, context, record, true);
    }

    private AramaZamanAsimi(String tag, Context context, BildirimKanali.AramaKaydi record, boolean screenCheck) {
        this.tag = tag;
        this.context = context;
        this.record = record;
        this.screenCheck = screenCheck;
    }

    @Override
    public void run() {
        // A call that ended, or was replaced by a newer record for the same tag, is left alone.
        if (BildirimKanali.aktifAramalar.get(tag) != record) return;
        if (screenCheck) {
            GelenAramaActivity screen = GelenAramaActivity.instance;
            if (!record.ended && (screen == null || !tag.equals(screen.callTag))) {
                BildirimKanali.showCallNotification(context, tag, record, "shadowium_arama_zil", false);
            }
            return;
        }
        BildirimKanali.endCall(tag);
        new J_2(context).a(8902, tag);
        GelenAramaActivity.Companion.runOnActivity(tag);
        BildirimKanali.showMissedCallNotification(context, record.caller, record.path, tag);
    }
}
