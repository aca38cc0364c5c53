/*
 * Turns the statistics map passed as the first extra argument into display rows for the stat type
 * named by the state, sorted by position and then team id. Each entry yields one row holding the
 * team logo and translated team name, looked up through TeamsInfo, plus the player's name, count
 * and prefixed ids.
 */
package nl.renmelix.contentproviders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import nl.renmelix.adapters.StatsItemDataProvider;
import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.NamesI18nData;
import nl.renmelix.data.TeamsI18nData;
import nl.renmelix.data.TeamsInfo;
import nl.renmelix.state.StatsState;
import nl.renmelix.utils.NumberUtils;

import org.apache.commons.lang3.ArrayUtils;

public class StatsContentProvider implements ContentProvider<StatsState, List<StatsItemDataProvider>> {

    @Override
    public List<StatsItemDataProvider> getData(StatsState state, Object... args) {
        // With no extra arguments, or no entry for state.statType, the result is an empty list,
        // not null.
        Map<String, Map<String, Map<String, Object>>> allStats = ArrayUtils.isEmpty(args) ? null : ((Map<String, Map<String, Map<String, Object>>>) args[0]);
        List<StatsItemDataProvider> statsData = new ArrayList<>();
        if (allStats != null) {
            Map<String, Map<String, Object>> stats = allStats.get(state.statType);
            if (stats != null) {
                List<Map<String, Object>> statsList = new ArrayList<>(stats.values());
                NamesI18nData namesI18nData = CommonDataManager.getInstance().namesI18n();
                TeamsI18nData teamsI18nData = CommonDataManager.getInstance().teamsI18n();
                TeamsInfo teamsInfo = CommonDataManager.getInstance().teamsInfo();
                Collections.sort(statsList, new StatisticsComparator());
                for (Map<String, Object> m : statsList) {
                    StatsItemDataProvider data = new StatsItemDataProvider();
                    // Ids are rebuilt with prefixes: team_id "12" becomes "tid_12", and a missing
                    // team_id gives "tid_null".
                    data.tid = String.format("tid_%s", m.get("team_id"));
                    Map<String, Object> team = teamsInfo.teamByTid(data.tid);
                    data.teamLogo = teamsInfo.teamLogo(team);
                    data.playerName = (String) m.get("name");
                    // The count must already be a String; any other type stored under "c" makes
                    // this cast throw.
                    data.count = (String) m.get("c");
                    data.pos = NumberUtils.safeCast(m.get("pos"), null);
                    data.teamName = teamsInfo.translatedName(namesI18nData, teamsI18nData, team, data.tid, "");
                    data.pid = String.format("pid_%s", m.get("person_id"));
                    statsData.add(data);
                }
            }

        }
        return statsData;
    }

    /**
     * Orders by ascending pos, then by team_id as strings, so "10" sorts before "9". Entries
     * without a pos go last. If either team_id is missing the pair compares equal. Collections.sort
     * is stable, so such entries keep the order of stats.values().
     */
    static class StatisticsComparator implements Comparator<Map> {
        @Override
        public int compare(Map s1, Map s2) {
            Number n1 = NumberUtils.safeCast(s1.get("pos"), null);
            Number n2 = NumberUtils.safeCast(s2.get("pos"), null);
            if (n1 != null && n2 != null) {
                // For example, pos 3 against pos 5 gives -2, so the smaller position comes first;
                // only equal positions fall through to the team id.
                int res = n1.intValue() - n2.intValue();
                if (res != 0) {
                    return res;
                }

                String tid1 = (String) s1.get("team_id");
                String tid2 = (String) s2.get("team_id");

                if (tid1 != null && tid2 != null) {
                    return tid1.compareTo(tid2);
                }
            }
            // With s1 lacking pos and s2 at 3, this returns 1 and s1 goes after. When both
            // positions are present, it returns 0.
            return n1 == null ? (n2 == null ? 0 : 1) : (n2 == null ? -1 : 0);
        }
    }
}
