// Stand-in for Paper's StringUtil: prefix matching for tab completion.
package org.bukkit.util;

import java.util.Collection;

public final class StringUtil {
    private StringUtil() {}

    /** Adds each option that starts with the token, ignoring case, and returns the collection. */
    public static <T extends Collection<? super String>> T copyPartialMatches(String token, Iterable<String> options, T matches) {
        for (String option : options) if (option.regionMatches(true, 0, token, 0, token.length())) matches.add(option);
        return matches;
    }
}
