/*
 * Stand-in for androidx.webkit's profile factory, which can't be had in this build: it makes the
 * profile of a name in the given profile store.
 */
package l0;

import java.util.function.Function;

import B0.h;

public final class g_2 implements Function<String, f_2> {
    private final h store;

    public g_2(h store) {
        this.store = store;
    }

    @Override
    public f_2 apply(String name) {
        return new f_2(store.store.httpCache(name));
    }
}
