package nl.renmelix.contentproviders;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.CompetitionsInfo;
import nl.renmelix.data.LiveDataManager;
import nl.renmelix.data.LiveResultData;
import nl.renmelix.state.LiveState;
import nl.renmelix.wk2014_base.FootballApplication;
import nl.renmelix.wk2014_base.Preferences;
import nl.renmelix.wk2014_base.R;

/**
 * Today's games of a live page, from the in-memory live results: "live…" = the user's live
 * competitions (all live competitions without include_live), "cid_…" = that competition, any other
 * area = the live competitions of that area. Rows are grouped by date, competitions in cid order.
 */
public class LiveContentProvider implements ContentProvider<LiveState, List<ItemDataProvider>> {

    @Override
    public List<ItemDataProvider> getData(LiveState state, Object... args) {
        LiveResultData liveResultData = LiveDataManager.getInstance().getLiveResultData();
        TreeMap<String, Map<String, Map>> byDate = new TreeMap<>();
        for (String cid : cids(state.area)) {
            for (String mid : liveResultData.gameKeysForCids(Collections.singletonList(cid))) {
                Map<String, Object> game = liveResultData.result(mid);
                if (game != null) {
                    ScheduleRows.add(byDate, (String) game.get("date"), mid, game);
                }
            }
        }
        return ScheduleRows.rows(byDate);
    }

    private static List<String> cids(String area) {
        if (area == null) {
            return Collections.emptyList();
        }
        if (area.startsWith("cid_")) {
            return Collections.singletonList(area);
        }
        Context context = FootballApplication.getContext();
        CompetitionsInfo competitionsInfo = CommonDataManager.getInstance().competitionsInfo();
        // The user's live competitions keep the user's order.
        List<String> cids = context.getResources().getBoolean(R.bool.include_live)
                ? Preferences.getPreferredLiveCompetitions(context)
                : competitionsInfo.sortedCidsOnOrder(new ArrayList<>(competitionsInfo.liveCids(competitionsInfo.allCids())));
        if (area.startsWith("live")) {
            return cids;
        }
        List<String> areaCids = competitionsInfo.groupByArea(cids).get(area);
        return areaCids == null ? Collections.<String>emptyList() : areaCids;
    }
}
