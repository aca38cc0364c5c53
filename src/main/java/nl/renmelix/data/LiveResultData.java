package nl.renmelix.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/** Today's games of live.json keyed by mid; a game is playing when "live" is true. */
public class LiveResultData {
    private final Map<String, Map<String, Object>> games;

    public LiveResultData(Map<String, Map<String, Object>> games) {
        this.games = games;
    }

    public Collection<String> gameKeys() {
        return games.keySet();
    }

    /** The games of these cids, in file order. */
    public List<String> gameKeysForCids(Collection<String> cids) {
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : games.entrySet()) {
            if (cids.contains(entry.getValue().get("cid"))) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    /** The games of these cids that are being played now. */
    public List<String> liveGameKeysForCids(Collection<String> cids) {
        List<String> result = gameKeysForCids(cids);
        result.removeIf(mid -> !Boolean.TRUE.equals(games.get(mid).get("live")));
        return result;
    }

    public Map<String, Object> result(String mid) {
        return games.get(mid);
    }
}
