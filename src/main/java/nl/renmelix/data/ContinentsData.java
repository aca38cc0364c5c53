/*
 * Maps area codes to continents and orders continents by the document's "order" list.
 * sortAndGroupByContinent uses both: it buckets areas by continent, sorts the buckets into world
 * order, then sorts each bucket by translated area name. It returns two lists whose indexes match.
 */
package nl.renmelix.data;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** { "order": [continent...], "countries": { area: continent } }. */
public class ContinentsData extends CachedData<String, Object> {
    public ContinentsData(String id) {
        super(id);
    }

    public String continentForCountryCode(String cc) {
        Object countries = body().get("countries");
        return countries instanceof Map ? (String) ((Map<?, ?>) countries).get(cc) : null;
    }

    /** Sorts in place in the "order" list's order; unknown continents go last. */
    public void worldSortedContinents(List<String> continents) {
        Object order = body().get("order");
        final List<?> world = order instanceof List ? (List<?>) order : Collections.emptyList();
        // Collections.sort is stable, so continents missing from "order" keep their incoming
        // relative order after the known ones: order [europe, asia] turns [asia, africa, europe]
        // into [europe, asia, africa].
        Collections.sort(continents, (lhs, rhs) -> rank(world, lhs) - rank(world, rhs));
    }

    private static int rank(List<?> world, String continent) {
        int index = world.indexOf(continent);
        // Half of Integer.MAX_VALUE keeps the subtraction in the comparator from overflowing when
        // one side is unknown.
        return index < 0 ? Integer.MAX_VALUE / 2 : index;
    }

    /** Parallel lists: continents in world order, and per continent its areas sorted by name. */
    public Pair<List<String>, List<List<String>>> sortAndGroupByContinent(Collection<String> areas, final NamesI18nData names) {
        Map<String, List<String>> groups = new TreeMap<>();
        for (String area : areas) {
            String continent = continentForCountryCode(area);
            // Areas with no known continent share the "other" bucket.
            List<String> list = groups.get(continent == null ? "other" : continent);
            if (list == null) {
                list = new ArrayList<>();
                groups.put(continent == null ? "other" : continent, list);
            }
            list.add(area);
        }
        // TreeMap keys come out alphabetically, so continents not in "order", such as "other" when
        // it is absent there, end up alphabetical at the end.
        List<String> continents = new ArrayList<>(groups.keySet());
        worldSortedContinents(continents);
        List<List<String>> grouped = new ArrayList<>();
        for (String continent : continents) {
            List<String> list = groups.get(continent);
            // The comparison is case-insensitive on translated names, so the order follows the
            // display language, not the codes.
            Collections.sort(list, (lhs, rhs) -> names.translateArea(lhs).compareToIgnoreCase(names.translateArea(rhs)));
            grouped.add(list);
        }
        return new Pair<>(continents, grouped);
    }
}
