/*
 * Decides whether a URL is a game screen. It takes the path that follows the scheme separator and
 * host, cut at '?' or '#', and matches it against gamePaths. A match is either exact or the entry
 * followed by a slash.
 */
package com.elmevik.shadowium;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class OyunKipi {
    /**
     * Prefix matching requires a trailing slash, so "/play" matches "/play" and "/play/x" but not
     * "/player".
     */
    public static final List<String> gamePaths = CollectionsKt.listOf("/play");

    public static final boolean isGameUrl(String url) {
        String urlPath;
        int schemeEnd = StringsKt.indexOf(url, "://", 0, false);
        // A negative result, meaning no scheme separator, leaves the path empty, and an empty path
        // never matches.
        if(schemeEnd < 0) {
            urlPath = "";
        }
        else {
            int pathStart = StringsKt.indexOf(url, '/', schemeEnd + 3, false);
            if(pathStart < 0) {
                urlPath = "/";
            }
            else {
                // Path ends at the first '?' or '#' after it.
                int pathEnd = url.length();
                char[] delimiters = {'?', '#'};
                for(int d = 0; d < 2; ++d) {
                    int found = StringsKt.indexOf(url, delimiters[d], pathStart, false);
                    if(found > pathStart && found < pathEnd) {
                        pathEnd = found;
                    }
                }
                urlPath = url.substring(pathStart, pathEnd);
            }
        }
        List<String> paths = OyunKipi.gamePaths;
        if(!paths.isEmpty()) {
            Iterator<String> iterator = paths.iterator();
            while(iterator.hasNext()) {
                String path = iterator.next();
                if(!urlPath.equals(path) && !StringsKt.startsWith(urlPath, path + "/", false)) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }
}
