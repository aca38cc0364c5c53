/*
 * Reads one field of a competition by cid from the cached map; a null cid, unknown cid or missing
 * field gives null.
 */
package nl.renmelix.data;

import java.util.Map;

/** Per competition: { cid: { "name", "abbr" } }. */
public class CompsI18nData extends CachedData<String, Map<String, Object>> {
    public CompsI18nData(String id) {
        super(id);
    }

    String field(String cid, String key) {
        Map<String, Object> comp = cid == null ? null : body().get(cid);
        return comp == null ? null : (String) comp.get(key);
    }
}
