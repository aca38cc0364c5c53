/*
 * Gathers one team's games from every SchemaData passed in args, merged with today's live results
 * and keyed by play date in a TreeMap, then turns them into date header and match rows through
 * ScheduleRows. Args that are not SchemaData, null among them, are skipped, and no args gives an
 * empty list.
 */
package nl.renmelix.contentproviders;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.data.LiveDataManager;
import nl.renmelix.data.LiveResultData;
import nl.renmelix.data.SchemaData;
import nl.renmelix.state.TeamState;

/**
 * All matches of a team over the fetched seasons (one SchemaData per arg; nulls skipped), by date.
 */
public class TeamContentProvider implements ContentProvider<TeamState, List<ItemDataProvider>> {

    @Override
    public List<ItemDataProvider> getData(TeamState state, Object... args) {
        TreeMap<String, Map<String, Map>> byDate = new TreeMap<>();
        if (args != null) {
            LiveResultData liveResultData = LiveDataManager.getInstance().getLiveResultData();
            for (Object arg : args) {
                if (arg instanceof SchemaData) {
                    // The tid is used as given, without the "tid_" prefix
                    // TeamSchemaContentProvider adds. A mid that appears on the same date in two
                    // seasons keeps the game of the later arg.
                    ScheduleRows.collect((SchemaData) arg, state.getTid(), liveResultData, byDate);
                }
            }
        }
        return ScheduleRows.rows(byDate);
    }
}
