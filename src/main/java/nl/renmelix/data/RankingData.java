package nl.renmelix.data;

import java.util.Map;

/** FIFA ranking rows: { key: { rank, points, team, tid, cc, team_img } }. */
public class RankingData extends CachedData<String, Map<String, Object>> {
    public RankingData(String id) {
        super(id);
    }

    public Map<String, Map<String, Object>> teams() {
        return body();
    }
}
