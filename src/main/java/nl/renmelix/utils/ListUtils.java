package nl.renmelix.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class ListUtils {
    private ListUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static <T> T first(Collection<T> collection) {
        return isEmpty(collection) ? null : collection.iterator().next();
    }

    public static <K, V> void addToMapList(Map<K, List<V>> map, K key, V value) {
        List<V> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        list.add(value);
    }

    /** Moves value to the front, removing an earlier occurrence first. */
    public static <T> void insertHead(List<T> list, T value) {
        list.remove(value);
        list.add(0, value);
    }

    public static <T> List<T> trunc(List<T> list, int max) {
        return list.size() > max ? new ArrayList<>(list.subList(0, max)) : list;
    }

    /** The first n items, or all of them when at most m more would remain hidden. */
    public static <T> List<T> firstRangeItems(List<T> list, int n, int m) {
        return list.size() <= n + m ? list : new ArrayList<>(list.subList(0, n));
    }

    public static <T> int indexOf(List<T> list, Predicate<T> predicate) {
        for (int i = 0; i < list.size(); i++) {
            if (predicate.test(list.get(i))) {
                return i;
            }
        }
        return -1;
    }
}
