/*
 * Stand-in for androidx.webkit's ProfileStore, which can't be had in this build: l is the one
 * store, k its profiles by name.
 */
package B0;

import java.util.HashMap;

import l0.f_2;
import l0.l_2;

public final class h {
    public static h l;

    public final HashMap<String, f_2> k = new HashMap<>();
    public final l_2 store;

    public h(l_2 store) {
        this.store = store;
    }
}
