package nl.renmelix.contentproviders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import nl.renmelix.adapters.StandingsItemDataProvider;
import nl.renmelix.state.TableState;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Flattens the standings of every round (in document order) into one list: per group, sorted by
 * group key, a header row followed by its team rows.
 */
public class StandingsContentProvider extends AbstractStandingsContentProvider implements ContentProvider<TableState, List<StandingsItemDataProvider>> {

    @Override
    public List<StandingsItemDataProvider> getData(TableState state, Object... args) {
        Map standings = ArrayUtils.isEmpty(args) ? null : (Map) args[0];
        List<StandingsItemDataProvider> result = new ArrayList<>();
        Map<String, Map> rounds = standings == null ? null : (Map<String, Map>) standings.get("rounds");
        if (rounds != null) {
            for (String round : rounds.keySet()) {
                Map<String, List<StandingsItemDataProvider>> groups = getData(standings, state.cid, state.sid, round);
                List<String> keys = new ArrayList<>(groups.keySet());
                Collections.sort(keys);
                for (String key : keys) {
                    result.addAll(groups.get(key));
                }
            }
        }
        return result;
    }
}
