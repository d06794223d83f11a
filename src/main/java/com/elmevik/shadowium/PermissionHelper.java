/*
 * Returns true only if every permission is granted, stopping at the first one that does not;
 * an empty array yields true.
 */
package com.elmevik.shadowium;

import android.content.Context;
import android.content.pm.PackageManager;

import A0.f_2;

public final class PermissionHelper {
    public static boolean hasPermissions(Context context, String[] permissions) {
        for(String permission : permissions) {
            if(f_2.g(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
