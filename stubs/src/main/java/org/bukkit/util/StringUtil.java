// Stand-in of the Bukkit API.
package org.bukkit.util;

import java.util.Collection;

public final class StringUtil {
    private StringUtil() {
    }

    /** Adds each of originals that starts with token, ignoring case, to collection. */
    public static <T extends Collection<? super String>> T copyPartialMatches(String token, Iterable<String> originals, T collection) {
        for (String candidate : originals) {
            if (candidate.regionMatches(true, 0, token, 0, token.length())) {
                collection.add(candidate);
            }
        }
        return collection;
    }
}
