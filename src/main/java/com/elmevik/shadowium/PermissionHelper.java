/*
 * Returns true only if every permission check returns 0, stopping at the first one that does not;
 * an empty array yields true.
 */
package com.elmevik.shadowium;

import android.content.Context;

import A0.f_2;

public final class PermissionHelper {
    public static boolean hasPermissions(Context context, String[] strArr) {
        int i = strArr.length;
        for(int i1 = 0; i1 < i; ++i1) {
            int i2 = f_2.g(context, strArr[i1]);
            if(i2 != 0) {
                return false;
            }
        }
        return true;
    }
}
