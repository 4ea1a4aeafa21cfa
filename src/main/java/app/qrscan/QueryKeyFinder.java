package app.qrscan;

import java.util.Set;

/**
 * Picks the query parameter of a scanned URL that holds the device ID. The ID is taken from a URL
 * with exactly one query parameter, whose name is returned; a URL with no query, or with several
 * parameters, gives null, which the callers report as a bad parameter.
 */
public final class QueryKeyFinder {
    private QueryKeyFinder() {
    }

    public static String findKey(Set<String> queryParameterNames) {
        if (queryParameterNames == null || queryParameterNames.size() != 1) {
            return null;
        }
        return queryParameterNames.iterator().next();
    }
}
