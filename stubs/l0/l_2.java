/*
 * Stand-in for the WebView provider that androidx.webkit reaches, which can't be had in this
 * build. It supports two features, MULTI_PROFILE and HTTP_CACHE_MANAGER, and keeps the HTTP cache
 * of each profile; its profile store is the provider itself.
 */
package l0;

import java.util.HashMap;
import java.util.Set;

import org.chromium.support_lib_boundary.HttpCacheBoundaryInterface;

public final class l_2 {
    public static final l_2 a = new l_2();
    /** The cache size a profile has until a quota is set. */
    static final long DEFAULT_QUOTA_BYTES = 20L * 1024 * 1024;

    public final Set<String> features = Set.of("MULTI_PROFILE", "HTTP_CACHE_MANAGER");
    private final HashMap<String, HttpCache> caches = new HashMap<>();

    public l_2 getProfileStore() {
        return this;
    }

    synchronized HttpCacheBoundaryInterface httpCache(String profile) {
        return caches.computeIfAbsent(profile, name -> new HttpCache());
    }

    static final class HttpCache implements HttpCacheBoundaryInterface {
        private long quotaBytes = -1;

        @Override
        public void setQuotaBytes(long quotaBytes) {
            this.quotaBytes = quotaBytes;
        }

        @Override
        public long getQuotaBytes() {
            return quotaBytes < 0 ? DEFAULT_QUOTA_BYTES : quotaBytes;
        }

        @Override
        public long getDefaultQuotaBytes() {
            return DEFAULT_QUOTA_BYTES;
        }
    }
}
