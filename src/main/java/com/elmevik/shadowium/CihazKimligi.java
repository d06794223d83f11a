/*
 * Supplies a device identifier that is created once, stored in private shared preferences and then
 * cached in memory for later calls.
 */
package com.elmevik.shadowium;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

public final class CihazKimligi {
    public static volatile String cachedDeviceId;
    public static final CihazKimligi INSTANCE = new CihazKimligi();
    public static final Regex deviceIdPattern = new Regex("^[A-Za-z0-9._:-]{8,64}$");

    public final String getDeviceId(Context context) {
        // Double-checked locking: the volatile field is read without the lock, then rechecked
        // inside it so concurrent first calls create only one id.
        String cached = cachedDeviceId;
        if (cached != null) {
            return cached;
        }
        synchronized (this) {
            cached = cachedDeviceId;
            if (cached != null) {
                return cached;
            }
            SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("shadowium_kabuk", Context.MODE_PRIVATE);
            String stored = sharedPreferences.getString("cihazId", null);
            // A stored value must be 8 to 64 letters, digits or ._:- characters; "abc" fails and
            // is replaced by a new UUID.
            if (stored != null && deviceIdPattern.toPattern().matcher(stored).matches()) {
                cachedDeviceId = stored;
                return stored;
            }
            String created = UUID.randomUUID().toString();
            Intrinsics.checkNotNullExpressionValue(created, "toString(...)");
            // commit writes synchronously, before the id is cached and returned.
            sharedPreferences.edit().putString("cihazId", created).commit();
            cachedDeviceId = created;
            return created;
        }
    }
}
