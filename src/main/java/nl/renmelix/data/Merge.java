package nl.renmelix.data;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Applies a diff (a list of map fragments) to a document: maps merge key by key, other values
 * replace, a null value removes the key. The base is never modified, so merging the same diff
 * again gives the same result.
 */
final class Merge {
    private Merge() {
    }

    static Map merge(Map base, List diff) {
        Map result = base == null ? new LinkedHashMap() : base;
        for (Object fragment : diff) {
            if (fragment instanceof Map) {
                result = mergeMap(result, (Map) fragment);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static Map mergeMap(Map base, Map patch) {
        Map result = new LinkedHashMap(base);
        for (Object o : patch.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            Object value = entry.getValue();
            Object old = result.get(entry.getKey());
            if (value == null) {
                result.remove(entry.getKey());
            } else if (value instanceof Map && old instanceof Map) {
                result.put(entry.getKey(), mergeMap((Map) old, (Map) value));
            } else {
                result.put(entry.getKey(), value);
            }
        }
        return result;
    }
}
