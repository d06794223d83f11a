/*
 * Stand-in for an androidx.core API-level helper, which can't be had in this build.
 */
package m0;

public final class a_2 {
    /** Called before each channel is made; the library's version only makes sure its API class is loaded, so there is nothing to do or return here. */
    public static void e() {
    }
}
