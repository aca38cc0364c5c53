package nl.renmelix.contentproviders;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.data.LiveDataManager;
import nl.renmelix.data.SchemaData;
import nl.renmelix.state.TeamSchemaState;

import org.apache.commons.lang3.ArrayUtils;

/**
 * The matches of one team in one season, over all rounds and sessions, by date.
 */
public class TeamSchemaContentProvider implements ContentProvider<TeamSchemaState, List<ItemDataProvider>> {

    @Override
    public List<ItemDataProvider> getData(TeamSchemaState state, Object... args) {
        // args[0] is the season's SchemaData (may be missing or null).
        SchemaData schemaData = ArrayUtils.isEmpty(args) ? null : (SchemaData) args[0];
        TreeMap<String, Map<String, Map>> byDate = new TreeMap<>();
        if (schemaData != null && state.teamId != null) {
            // Standings rows carry the raw team id ("1"), games the prefixed one ("tid_1").
            String tid = state.teamId.startsWith("tid_") ? state.teamId : "tid_" + state.teamId;
            ScheduleRows.collect(schemaData, tid, LiveDataManager.getInstance().getLiveResultData(), byDate);
        }
        return ScheduleRows.rows(byDate);
    }
}
