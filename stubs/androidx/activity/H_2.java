/*
 * Stand-in for androidx.activity's dark-mode detectors of a SystemBarStyle, which can't be had in
 * this build: j follows the configuration's night mode, k is always dark.
 */
package androidx.activity;

import android.content.res.Configuration;
import android.content.res.Resources;

public final class H_2 {
    public static final H_2 j = new H_2(false);
    public static final H_2 k = new H_2(true);

    private final boolean alwaysDark;

    private H_2(boolean alwaysDark) {
        this.alwaysDark = alwaysDark;
    }

    public boolean a(Resources resources) {
        return alwaysDark || (resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
