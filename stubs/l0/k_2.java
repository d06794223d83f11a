/*
 * Stand-in for androidx.webkit's list of provider features, which can't be had in this build.
 */
package l0;

public final class k_2 {
    public static final j_2 c = new j_2("MULTI_PROFILE");
}
