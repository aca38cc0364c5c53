package nl.renmelix.contentproviders;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.adapters.SchemaRecycleAdapter;
import nl.renmelix.data.LiveResultData;
import nl.renmelix.data.SchemaData;

/**
 * Schedule list building shared by the team, team-season, pool and live providers: games are
 * collected per play date ("yyyy-MM-dd", so the TreeMap keeps them in date order) and turned into
 * a date header (type 18) followed by the match rows (type 2) of that date.
 */
final class ScheduleRows {

    private ScheduleRows() {
    }

    /**
     * The schedule game with the live values put over it; null when neither exists.
     */
    static Map<String, Object> game(SchemaData schemaData, String mid, LiveResultData liveResultData) {
        Map<String, Object> gameData = schemaData == null ? null : schemaData.game(mid);
        Map<String, Object> liveData = liveResultData.result(mid);
        if (gameData == null && liveData == null) {
            return null;
        }
        Map<String, Object> dict = new HashMap<>();
        if (gameData != null) {
            dict.putAll(gameData);
        }
        if (liveData != null) {
            dict.putAll(liveData);
        }
        return dict;
    }

    /**
     * Adds every game of the season to byDate, or only those where tid plays when tid is not null.
     */
    static void collect(SchemaData schemaData, String tid, LiveResultData liveResultData, TreeMap<String, Map<String, Map>> byDate) {
        for (String round : schemaData.roundKeys()) {
            List<String> sessions = schemaData.sortedSessionKeys(round);
            if (sessions == null) {
                continue;
            }
            for (String session : sessions) {
                List<String> playdates = schemaData.sortedSessionPlayDates(round, session);
                if (playdates == null) {
                    continue;
                }
                for (String playdate : playdates) {
                    List<String> mids = schemaData.gameKeysForDate(round, session, playdate);
                    if (mids == null) {
                        continue;
                    }
                    for (String mid : mids) {
                        Map<String, Object> dict = game(schemaData, mid, liveResultData);
                        if (dict != null && (tid == null || tid.equals(dict.get("t1")) || tid.equals(dict.get("t2")))) {
                            add(byDate, playdate, mid, dict);
                        }
                    }
                }
            }
        }
    }

    static void add(TreeMap<String, Map<String, Map>> byDate, String playdate, String mid, Map dict) {
        Map<String, Map> games = byDate.get(playdate);
        if (games == null) {
            games = new LinkedHashMap<>();
            byDate.put(playdate, games);
        }
        games.put(mid, dict);
    }

    /**
     * One date header plus its match rows per date; one header/footer adapter for the whole list.
     */
    static List<ItemDataProvider> rows(TreeMap<String, Map<String, Map>> byDate) {
        List<ItemDataProvider> data = new ArrayList<>();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SchemaRecycleAdapter.HeaderFooterDataAdapter headerFooterDataAdapter = new SchemaRecycleAdapter.HeaderFooterDataAdapter();
        for (Map.Entry<String, Map<String, Map>> entry : byDate.entrySet()) {
            Date date = null;
            try {
                date = entry.getKey() == null ? null : df.parse(entry.getKey());
            } catch (ParseException e) {
                // The header is shown without a date.
            }
            data.add(new SchemaRecycleAdapter.DateHeaderItemDataProvider(date, SchemaRecycleAdapter.TYPE_DATE_HEADER));
            data.addAll(SchemaRecycleAdapter.matches(entry.getValue(), headerFooterDataAdapter, SchemaRecycleAdapter.TYPE_MATCH));
        }
        return data;
    }
}
