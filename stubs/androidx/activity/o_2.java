/*
 * Stand-in for androidx.activity's ComponentActivity, which can't be had in this build: the
 * activity base of the app's screens.
 */
package androidx.activity;

import android.app.Activity;

public class o_2 extends Activity {
}
