/*
 * Translates team names, areas and continents through the matching sub-map of the cached document,
 * falling back to the text given; translateUnknownTeamName fills a template instead.
 */
package nl.renmelix.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** { "areas": {..}, "continents": {..}, "names": {..}, "unknown_team": "%@" }. */
public class NamesI18nData extends CachedData<String, Object> {
    public NamesI18nData(String id) {
        super(id);
    }

    private String lookup(String group, String key) {
        Object map = body().get(group);
        Object text = key != null && map instanceof Map ? ((Map<?, ?>) map).get(key) : null;
        // Found text wins; otherwise the key itself comes back. A null key gives "", also when the
        // group is missing or not a map.
        return text != null ? (String) text : (key == null ? "" : key);
    }

    public String translate(String name) {
        return lookup("names", name);
    }

    public String translateArea(String area) {
        return lookup("areas", area);
    }

    public List<String> translateContinents(List<String> continents) {
        List<String> result = new ArrayList<>();
        for (String continent : continents) {
            result.add(lookup("continents", continent));
        }
        return result;
    }

    public String translateUnknownTeamName(String prefix) {
        Object template = body().get("unknown_team");
        // Every "%@" is replaced, so template "Winner %@" with prefix "A" gives "Winner A"; with
        // no template the prefix is returned as is.
        return template == null ? prefix : ((String) template).replace("%@", prefix);
    }
}
