/*
 * Stand-in for androidx.core's ContextCompat.checkSelfPermission, which can't be had in this build.
 */
package A0;

import android.content.Context;
import android.os.Process;

public final class f_2 {
    /** 0 when this process holds the permission, -1 when it does not. */
    public static int g(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
