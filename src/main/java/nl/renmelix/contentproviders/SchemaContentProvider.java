/*
 * Builds the match schedule list for the selected round and session: for each play date, a date
 * header followed by that day's match rows. Game data come from the SchemaData passed as the first
 * extra argument, and each game's fields are overlaid with live results from LiveDataManager.
 * Without that argument the list is empty. SchemaRecycleAdapter.matches turns the merged maps into
 * rows, and one header/footer adapter is shared across all dates.
 */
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

import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.adapters.SchemaRecycleAdapter;
import nl.renmelix.data.LiveDataManager;
import nl.renmelix.data.LiveResultData;
import nl.renmelix.data.SchemaData;
import nl.renmelix.state.SchemaState;
import nl.renmelix.utils.LogUtils;

import org.apache.commons.lang3.ArrayUtils;

public class SchemaContentProvider implements ContentProvider<SchemaState, List<ItemDataProvider>> {
    private static final String TAG = LogUtils.makeLogTag(SchemaContentProvider.class);

    @Override
    public List<ItemDataProvider> getData(SchemaState state,Object... args) {
        LiveResultData liveResultData = LiveDataManager.getInstance().getLiveResultData();
        List<ItemDataProvider> data = new ArrayList<ItemDataProvider>();
        // Play date keys are parsed with the "yyyy-MM-dd" pattern. A new formatter is made per
        // call.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // The first extra argument, if any, must be a SchemaData; any other type fails the cast.
        SchemaData schemadata = ArrayUtils.isEmpty(args) ? null : (SchemaData) args[0];

        if (schemadata == null) {
            return data;
        }
        LogUtils.LOGI(TAG, "FETCHING schemadata = "+schemadata);
        List<String> playdates = playDatesForSelectedSession(schemadata, state.selectedRound, state.selectedSession);
        // A null play-date list leaves the result empty.
        if (playdates != null) {
            SchemaRecycleAdapter.HeaderFooterDataAdapter headerFooterDataAdapter = new SchemaRecycleAdapter.HeaderFooterDataAdapter();
            for (String playdate : playdates) {
                List<String> gamekeys = gameKeysForSelectedSessionAndDate(schemadata, state.selectedRound, state.selectedSession, playdate);
                // LinkedHashMap keeps the games in the order gameKeysForDate returned their keys.
                Map<String, Map> games = new LinkedHashMap<>();
                for (String mid : gamekeys) {
                    // A fresh map per game lets the live fields be merged without touching
                    // SchemaData's own game map. Because the live data are added second, live
                    // values replace schedule values that share a key.
                    Map<String, Object> dict = new HashMap<>();
                    Map<String, Object> gameData = schemadata.game(mid);
                    if (gameData != null) {
                        dict.putAll(gameData);
                    }

                    Map<String, Object> liveData = liveResultData.result(mid);
                    if (liveData != null) {
                        dict.putAll(liveData);
                    }

                    games.put(mid, dict);
                }

                List<SchemaRecycleAdapter.SchemaMatchItemDataProvider> matches = SchemaRecycleAdapter.matches(games, headerFooterDataAdapter, SchemaRecycleAdapter.TYPE_MATCH);
                // If the play date cannot be parsed, date stays null and the header is still
                // added, just without a date.
                Date date = null;
                try {
                    date = df.parse(playdate);
                } catch (ParseException e) {
                    // The header is shown without a date.
                }

                SchemaRecycleAdapter.DateHeaderItemDataProvider header = new SchemaRecycleAdapter.DateHeaderItemDataProvider(date, SchemaRecycleAdapter.TYPE_DATE_HEADER);
                // The header goes in before its matches, so each date's rows follow their own
                // header.
                data.add(header);
                data.addAll(matches);
            }
        }

        return data;
    }

    private List<String> playDatesForSelectedSession(SchemaData schemaData, String round, String session) {
        return schemaData.sortedSessionPlayDates(round, session);
    }

    private List<String> gameKeysForSelectedSessionAndDate(SchemaData schemaData, String round, String session, String playdate) {
        return schemaData.gameKeysForDate(round, session, playdate);
    }
}
