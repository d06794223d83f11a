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
    public static final List gamePaths = CollectionsKt.listOf("/play");

    public static final boolean isGameUrl(String str) {
        String s1;
        int i1 = StringsKt.indexOf(str, "://", 0, false);
        // A negative result, meaning no scheme separator, leaves the path empty, and an empty path
        // never matches.
        if(i1 < 0) {
            s1 = "";
        }
        else {
            int i2 = i1 + 3;
            int i3 = StringsKt.indexOf(str, '/', i2, false);
            if(i3 < 0) {
                s1 = "/";
            }
            else {
                // Path ends at the first '?' or '#' after it.
                int i4 = str.length();
                char[] postal = new char[2];
                postal[0] = '?';
                postal[1] = '#';
                for(int i5 = 0; i5 < 2; ++i5) {
                    int i6 = StringsKt.indexOf(str, postal[i5], i3, false);
                    if(i6 > i3 && i6 < i4) {
                        i4 = i6;
                    }
                }
                s1 = str.substring(i3, i4);
            }
        }
        List paths = OyunKipi.gamePaths;
        if(!paths.isEmpty()) {
            Iterator iterator = paths.iterator();
            while(true) {
                boolean hasNext = iterator.hasNext();
                if(!hasNext) {
                    break;
                }
                String path = (String)iterator.next();
                if(!s1.equals(path) && !StringsKt.startsWith(s1, path + "/", false)) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }
}
