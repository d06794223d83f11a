/*
 * Handles the broadcast sent by the decline action of the call notification. It acts only on the
 * ARAMA_REDDET action with a tag extra. It passes the tag to J_2 with the call notification id
 * 8902, ends the call in BildirimKanali and hands the tag to GelenAramaActivity. It then tells
 * MainActivity the call id when the tag yields one.
 */
package com.elmevik.shadowium;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;
import z.J_2;

/**
 * Gelen arama bildirimindeki "Reddet" dugmesi. Etikete gore arama bildirimini
 * ve arama kaydini temizler, GelenAramaActivity ile MainActivity'ye haber verir.
 */
public final class AramaEylemAlici extends BroadcastReceiver {
    @java.lang.Override
    public final void onReceive(Context context, Intent niyet) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(niyet, "niyet");
        if (!Intrinsics.areEqual(niyet.getAction(), "com.elmevik.shadowium.ARAMA_REDDET")) return;
        String etiket = niyet.getStringExtra("shadowium_arama_etiketi");
        if (etiket == null) return;
        new J_2(context).a(8902, etiket);
        // endCall stamps the tag as ended, so a ring push that arrives later for the same tag
        // within 120 seconds is dropped by handlePushMessage.
        BildirimKanali.endCall(etiket);
        GelenAramaActivity.Companion.runOnActivity(etiket);
        String aramaId = AramaEtiketi.extractTag(etiket);
        if (aramaId != null) {
            MainActivity.Companion.dispatchCallEvent(aramaId);
        }
    }
    public static final class Companion {
    }
}
