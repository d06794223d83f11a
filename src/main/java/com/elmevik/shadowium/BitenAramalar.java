/*
 * End stamps of calls, in elapsed realtime milliseconds by call tag, read by
 * BildirimKanali.isRecentlyEnded.
 */
package com.elmevik.shadowium;

import java.util.concurrent.ConcurrentHashMap;

public final class BitenAramalar {
    public final ConcurrentHashMap<String, Long> endTimes = new ConcurrentHashMap<>();

    public void recordTag(String tag, long elapsedMs) {
        endTimes.put(tag, elapsedMs);
    }
}
