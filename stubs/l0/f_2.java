/*
 * Stand-in for androidx.webkit's Profile, which can't be had in this build: a() gives its HTTP
 * cache, wrapped as the library wraps boundary objects.
 */
package l0;

import org.chromium.support_lib_boundary.HttpCacheBoundaryInterface;

import D.i;

public final class f_2 {
    private final HttpCacheBoundaryInterface httpCache;

    f_2(HttpCacheBoundaryInterface httpCache) {
        this.httpCache = httpCache;
    }

    public i a() {
        return new i(httpCache);
    }
}
