/*
 * Maps the ranking entries passed as the first extra argument to one row each, in list order, and
 * gives the current user's row its own view type.
 */
package nl.renmelix.contentproviders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import nl.renmelix.adapters.MemberRankingsRecycleAdapter;
import nl.renmelix.adapters.UserRankingItemDataProvider;
import nl.renmelix.state.PoolRankingsState;
import nl.renmelix.utils.NumberUtils;

import org.apache.commons.lang3.ArrayUtils;

public class TableRankingsContentProvider<C extends PoolRankingsState> implements ContentProvider<C, List<UserRankingItemDataProvider>> {

    @Override
    public List<UserRankingItemDataProvider> getData(C state, Object... args) {
        List<UserRankingItemDataProvider> data = new ArrayList<>();

        // No extra arguments give an empty list, and a null first argument is caught by the check
        // below, so both yield an empty result.
        List<Map<String, Object>> ranks = ArrayUtils.isEmpty(args) ? Collections.<Map<String, Object>>emptyList() : ((List<Map<String, Object>>) args[0]);
        if (ranks != null) {
            for (int i = 0; i < ranks.size(); i++) {
                Map<String, Object> rank = ranks.get(i);
                UserRankingItemDataProvider item = new UserRankingItemDataProvider();

                item.id = (String) rank.get("_id");
                item.name = (String) rank.get("nickname");
                item.imageUrl = (String) rank.get("picture");
                item.uid = state.uidForUser(rank);
                item.locale = (String) rank.get("locale");
                // When safeCast gives null, score, rank and index fall back to -1 and version to
                // 0.
                Number n = NumberUtils.safeCast(rank.get("score"), null);
                item.score = n == null ? -1 : n.intValue();

                n = NumberUtils.safeCast(rank.get("rank"), null);
                item.rank = n == null ? -1 : n.intValue();

                n = NumberUtils.safeCast(rank.get("index"), null);
                item.index = n == null ? -1 : n.intValue();

                n = NumberUtils.safeCast(rank.get("v"), null);
                item.version = n == null ? 0 : n.intValue();

                // Objects.equals also counts a null _id as a match when myId() returns null.
                item.type = Objects.equals(item.id, state.myId())
                        ? MemberRankingsRecycleAdapter.TYPE_USER_RANKING_ME : MemberRankingsRecycleAdapter.TYPE_USER_RANKING;

                data.add(item);
            }
        }

        return data;
    }
}
