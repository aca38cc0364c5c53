/*
 * Turns a standings payload of nested maps into lists of rows for a standings view, each list
 * being a header row followed by team rows in position order. getData picks the requested round
 * from "rounds", falling back to the only round when there is one. groups then reads either a
 * "groups" map, giving one list per group key, or a single "table" entry. createGroupItems turns
 * each team entry into a row, with names, logo and stats looked up through the shared
 * CommonDataManager singleton. Null input yields an empty map, never null.
 */
package nl.renmelix.contentproviders;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.renmelix.adapters.StandingsItemDataProvider;
import nl.renmelix.adapters.StandingsRecycleAdapter;
import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.I18nData;
import nl.renmelix.data.NamesI18nData;
import nl.renmelix.data.TeamsI18nData;
import nl.renmelix.data.TeamsInfo;
import nl.renmelix.utils.NumberUtils;

public abstract class AbstractStandingsContentProvider {
    /**
     * Builds one type-1 row per team entry. The map's iteration order is not meant to be relied
     * on, so callers sort the rows by pos, rows without a pos last. Stats are read as strings from
     * the short keys "p", "w", "d", "l", "v", "t" and "pts".
     */
    protected List<StandingsItemDataProvider> createGroupItems(Map<String,Map> groupMap,String cid,String sid){
        List<StandingsItemDataProvider> result = new ArrayList<>();
        TeamsInfo teamsInfo = CommonDataManager.getInstance().teamsInfo();

        final NamesI18nData namesI18nData = CommonDataManager.getInstance().namesI18n();
        final TeamsI18nData teamsI18nData = CommonDataManager.getInstance().teamsI18n();


        for(Map.Entry<String,Map> entry : groupMap.entrySet()){
            Map map = entry.getValue();

            String tid = (String) map.get("team_id");
            // The same team map feeds both the logo and the translated name below.
            Map team = teamsInfo.teamById(tid);

            StandingsItemDataProvider standingsItemDataProvider = new StandingsItemDataProvider(1);
            standingsItemDataProvider.cid = cid;
            standingsItemDataProvider.sid = sid;
            standingsItemDataProvider.teamIdLogo = teamsInfo.teamLogo(team);
            // pos stays null when absent, which is what sends the row last in the sorts in groups.
            standingsItemDataProvider.pos = NumberUtils.safeCast(map.get("pos"), null);
            standingsItemDataProvider.teamId = (String) map.get("team_id");
            standingsItemDataProvider.teamName = teamsInfo.translatedName(namesI18nData,teamsI18nData,team, "tid_"+tid, "");
            standingsItemDataProvider.played = (String) map.get("p");
            standingsItemDataProvider.win = (String) map.get("w");
            standingsItemDataProvider.draw = (String) map.get("d");
            standingsItemDataProvider.lost = (String) map.get("l");
            standingsItemDataProvider.voor = (String) map.get("v");
            standingsItemDataProvider.tegen = (String) map.get("t");
            try{
                // Goal difference is goals for minus goals against, stored as a string: v "12" and
                // t "5" give "7", and v "3" with t "8" gives "-5".
                standingsItemDataProvider.saldo = Integer.toString(Integer.parseInt(standingsItemDataProvider.voor) - Integer.parseInt(standingsItemDataProvider.tegen));
            }catch (Exception ignored){
                // Goal difference stays unset when the goals are missing or not numeric.
            }
            standingsItemDataProvider.points = (String) map.get("pts");
            result.add(standingsItemDataProvider);
        }
        return result;
    }

    /**
     * Returns a HashMap keyed by group key, or by "table" for a single table, so callers cannot
     * rely on the map's key order. When both "groups" and "table" are present, only "groups" is
     * used.
     */
    Map<String, List<StandingsItemDataProvider>> groups(String cid, String sid, String round, Map groupsData){
        if (groupsData == null) {
            return Collections.emptyMap();
        }
        Map<String, List<StandingsItemDataProvider>>  standingsDataMap = new HashMap<>();
        I18nData i18n = CommonDataManager.getInstance().i18n();

        if (groupsData.containsKey("groups")) {
            Map<String, Map> groups = (Map<String, Map>) groupsData.get("groups");
            // Keys are sorted as strings, so "A", "B", "C" come in order, but "10" would sort
            // before "2".
            List<String> keys = new ArrayList(groups.keySet());
            Collections.sort(keys);
            // The loop stops at the first group that is non-null and non-empty. If every group is
            // empty, no header rows are built and the result is an empty map.
            boolean hasData = false;
            for(String key : keys){
                Map groupData = groups.get(key);
                if(hasData||groupData!=null&&groupData.isEmpty()==false) {
                    hasData=true;
                    break;
                }
            }
            if(hasData) {
                // The translated template has "%@" replaced by the group key, so key "B" puts "B"
                // where the placeholder was.
                String groupText = i18n.translate("%groep_x");
                for (String key : keys) {
                    List<StandingsItemDataProvider> list = new ArrayList<>();
                    Map groupData = groups.get(key);
                    // Each group's list opens with a header row carrying the group key, then the
                    // sorted team rows.
                    StandingsItemDataProvider standingsItemDataProvider = new StandingsItemDataProvider(StandingsRecycleAdapter.TYPE_HEADER);
                    standingsItemDataProvider.teamName = groupText.replace("%@", key);
                    standingsItemDataProvider.cid = cid;
                    standingsItemDataProvider.sid = sid;
                    standingsItemDataProvider.groupKey = key;
                    list.add(standingsItemDataProvider);
                    List<StandingsItemDataProvider> groupList = createGroupItems(groupData,cid,sid);
                    // Ascending position, so position 1 comes right after the header; a team
                    // without a position goes last.
                    Collections.sort(groupList, (lhs, rhs) -> Integer.compare(NumberUtils.safeCast(lhs.pos, Integer.MAX_VALUE).intValue(), NumberUtils.safeCast(rhs.pos, Integer.MAX_VALUE).intValue()));
                    list.addAll(groupList);
                    standingsDataMap.put(key, list);
                }
            }
        } else if (groupsData.containsKey("table")) {
            Map groupData = (Map) groupsData.get("table");
            // The header is created up front, but it is used only when the table has entries; an
            // empty or null table leaves the result empty.
            StandingsItemDataProvider standingsItemDataProvider = new StandingsItemDataProvider(StandingsRecycleAdapter.TYPE_HEADER);
            if(groupData!=null&&groupData.isEmpty()==false){
                List<StandingsItemDataProvider> list = new ArrayList<>();
                // A single table is titled with the localized round name rather than a group
                // label.
                standingsItemDataProvider.teamName = CommonDataManager.getInstance().roundsI18n().localizedRoundName(round);
                standingsItemDataProvider.cid=cid;
                standingsItemDataProvider.sid=sid;
                standingsItemDataProvider.groupKey="table";
                list.add(standingsItemDataProvider);

                List<StandingsItemDataProvider> groupList = createGroupItems(groupData,cid,sid);
                // Same ordering as in the groups branch: position 1 first and rows without a
                // position last.
                Collections.sort(groupList, (lhs, rhs) -> Integer.compare(NumberUtils.safeCast(lhs.pos, Integer.MAX_VALUE).intValue(), NumberUtils.safeCast(rhs.pos, Integer.MAX_VALUE).intValue()));
                list.addAll(groupList);

                standingsDataMap.put("table", list);
            }
        }
        return standingsDataMap;
    }


    public Map<String, List<StandingsItemDataProvider>> getData(Map standings, String cid, String sid, String round) {
        if (standings == null) {
            return Collections.emptyMap();
        } else {
            // From the standings data, get the rounds data for this competition.
            Map<String, Map> roundsMap = (Map<String, Map>) standings.get("rounds");
            // When "rounds" is missing, roundData becomes an empty map rather than null, which
            // skips the fallback below and makes groups return an empty map.
            Map roundData = roundsMap == null ? Collections.emptyMap() : roundsMap.get(round);

            if (roundData == null) {
                // Fall back to the only round, if there is just one.
                Collection<Map> maps = roundsMap.values();
                // For example, if only "final" exists and round is "semi", the final's data are
                // used; with two or more rounds and no match, the result is empty.
                if (maps.size() == 1) {
                    roundData = maps.iterator().next();
                } else {
                    roundData = Collections.emptyMap();
                }
            }

            // The requested round is passed on even when the fallback picked another round, and it
            // is what names a single table's header.
            return groups(cid, sid, round, roundData);
        }
    }

}
