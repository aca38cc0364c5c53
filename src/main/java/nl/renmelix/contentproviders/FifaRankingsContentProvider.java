/*
 * Builds a ranked team list for men or women, chosen by the state's women flag, with one row per
 * team from the shared ranking data, sorted by rank. Each row gets a translated name, and a logo
 * resolved through a chain of fallbacks.
 */
package nl.renmelix.contentproviders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import nl.renmelix.adapters.TeamItemDataProvider;
import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.NamesI18nData;
import nl.renmelix.data.RankingData;
import nl.renmelix.data.TeamsInfo;
import nl.renmelix.state.RankingsState;
import nl.renmelix.utils.LogUtils;
import nl.renmelix.utils.NumberUtils;

public class FifaRankingsContentProvider implements ContentProvider<RankingsState, List<TeamItemDataProvider>> {

    private static final String TAG = LogUtils.makeLogTag(FifaRankingsContentProvider.class);


    private List<TeamItemDataProvider> loadData(RankingData rankingData){
        List<TeamItemDataProvider> result = new ArrayList<TeamItemDataProvider>();

        // Load the translation data for names and tids.
        final NamesI18nData names = CommonDataManager.getInstance().namesI18n();
        final TeamsInfo teamsInfo = CommonDataManager.getInstance().teamsInfo();

        // List of all teams.
        for (Map.Entry<String, Map<String, Object>> entry : rankingData.teams().entrySet()) {
            TeamItemDataProvider t = new TeamItemDataProvider();
            t.type = 1;
            t.teamKey = entry.getKey();
            Map<String, Object> map = entry.getValue();
            // A missing rank stays null so the sort can place the row last, while missing points
            // become 0.
            t.rank = NumberUtils.safeCast(map.get("rank"),null);
            t.points = NumberUtils.safeCast(map.get("points"), 0);
            t.teamName = names.translateArea((String) map.get("team"));
            t.teamLogo = (String) map.get("team_img");

            // Logo order: "team_img", then the logo of the team found by "tid", then "flag_" plus
            // the country code (cc "be" gives "flag_be"), and finally "shield_logo.png" when no
            // code is present either.
            if (t.teamLogo == null) {
                String tid = (String) map.get("tid");
                if (tid != null) {
                    Map<String, Object> teamFromTid = teamsInfo.teamByTid(tid);
                    if(teamFromTid!=null) {
                        t.teamLogo = teamsInfo.teamLogo(teamFromTid);
                    }
                }
                if (t.teamLogo == null) {
                    String cc = (String) map.get("cc");
                    t.teamLogo = cc != null ? String.format("flag_%s", cc) : "shield_logo.png";
                }
            }

            result.add(t);
        }

        // Sort list from low to high in rank.
        Collections.sort(result, (lhs, rhs) -> {
            // A row without a rank goes after every ranked row.
            if (lhs.rank!=null&&rhs.rank != null) {
                // Ranks are compared by subtraction: ranks 3 and 7 give -4, so rank 3 sorts first.
                return lhs.rank.intValue() - rhs.rank.intValue();
            } else {
                // Two unranked rows compare equal, and since Collections.sort is stable they keep
                // the map's iteration order.
                return lhs.rank == null ? (rhs.rank == null ? 0 : 1) : -1;
            }
        });

        return result;
    }

    @Override
    public List<TeamItemDataProvider> getData(RankingsState state,Object... args) {
        // The list is rebuilt from the shared ranking data on every call.
        return state.women ? loadData(CommonDataManager.getInstance().womenRankingData()) : loadData(CommonDataManager.getInstance().menRankingData());
    }
}
