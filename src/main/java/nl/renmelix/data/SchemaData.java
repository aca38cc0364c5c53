/*
 * Holds one season's schedule as an untyped nested map and answers lookups on it: round and
 * session keys in their order, the active round and session, play dates, match ids per date, and
 * single games. Private helpers walk the map one level at a time and turn any missing or non-map
 * level into null, so lookups return null or an empty list instead of throwing. Each lookup reads
 * the shared field once, so a single call never mixes the old and new document.
 */
package nl.renmelix.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import nl.renmelix.utils.NumberUtils;

/**
 * One season's schedule: { cid, sid, active_round, rounds: { round: { order, active_session,
 * sessions: { session: { order, dates: { date: [mid...] } } } } }, games: { mid: game } }. The
 * document is replaced as a whole by updateData, so readers see either the old or the new one.
 */
public class SchemaData {
    private final String cid;
    private final String sid;
    /**
     * Volatile so that a document swapped in on one thread is seen by readers on other threads.
     */
    volatile Map dataDict;

    public SchemaData(String cid, String sid, Map initial) {
        this.cid = cid;
        this.sid = sid;
        this.dataDict = initial;
    }

    public String getName() {
        return sid + "_schema";
    }

    public String getCid() {
        return cid;
    }

    public String getSid() {
        return sid;
    }

    public void updateData(Map dataDict) {
        this.dataDict = dataDict;
    }

    /**
     * Steps one level down the tree; a null parent, null key, missing entry or non-map value all
     * give null.
     */
    private static Map map(Map parent, String key) {
        Object value = parent == null || key == null ? null : parent.get(key);
        return value instanceof Map ? (Map) value : null;
    }

    private Map round(String round) {
        return map(map(dataDict, "rounds"), round);
    }

    private Map session(String round, String session) {
        return map(map(round(round), "sessions"), session);
    }

    /** Keys of map sorted on their "order" field. */
    @SuppressWarnings("unchecked")
    private static List<String> sortedKeys(final Map map) {
        if (map == null) {
            return new ArrayList<>();
        }
        List<String> keys = new ArrayList<>(map.keySet());
        // Sorts ascending by each child's "order"; a child that is not a map or has no order
        // counts as 0, the fallback passed to safeCast. Example: {final: {order: 3}, group:
        // {order: 1}} gives [group, final]. Collections.sort is stable, so keys with equal order
        // keep their key-set order.
        Collections.sort(keys, (lhs, rhs) -> Integer.compare(
                NumberUtils.safeCast(map(map, lhs) == null ? null : map(map, lhs).get("order"), 0).intValue(),
                NumberUtils.safeCast(map(map, rhs) == null ? null : map(map, rhs).get("order"), 0).intValue()));
        return keys;
    }

    public List<String> roundKeys() {
        return sortedKeys(map(dataDict, "rounds"));
    }

    public String activeRoundKey() {
        Map data = dataDict;
        return data == null ? null : (String) data.get("active_round");
    }

    public List<String> sortedSessionKeys(String round) {
        return sortedKeys(map(round(round), "sessions"));
    }

    public String activeSessionKey(String round) {
        Map roundData = round(round);
        return roundData == null ? null : (String) roundData.get("active_session");
    }

    @SuppressWarnings("unchecked")
    public List<String> sortedSessionPlayDates(String round, String session) {
        // Returns null, not an empty list, when the round, session or dates level is missing,
        // unlike gameKeysForDate.
        Map dates = map(session(round, session), "dates");
        if (dates == null) {
            return null;
        }
        List<String> result = new ArrayList<>(dates.keySet());
        Collections.sort(result);
        return result;
    }

    @SuppressWarnings("unchecked")
    public List<String> gameKeysForDate(String round, String session, String date) {
        Map dates = map(session(round, session), "dates");
        Object mids = dates == null ? null : dates.get(date);
        // Returns a copy so callers can change it without touching the shared document; a missing
        // date or a non-list value gives an empty list.
        return mids instanceof List ? new ArrayList<>((List<String>) mids) : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> game(String mid) {
        return map(map(dataDict, "games"), mid);
    }

    @Override
    public String toString() {
        return getName();
    }
}
