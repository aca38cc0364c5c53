package nl.renmelix.contentproviders;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.data.LiveDataManager;
import nl.renmelix.data.SchemaData;
import nl.renmelix.state.UserPoolState;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Holder of the pool schedule providers.
 */
public class PoolSchemaContentProvider {

    /**
     * A user's pool page: the whole season schedule, each game dict carrying that user's
     * prediction for the match under "prediction".
     */
    public static class UserPoolSchemaContentProvider implements ContentProvider<UserPoolState, List<ItemDataProvider>> {

        @Override
        public List<ItemDataProvider> getData(UserPoolState state, Object... args) {
            // args: the SchemaData of the season, then (optional, last) the predictions per mid.
            SchemaData schemaData = ArrayUtils.isEmpty(args) ? null : (SchemaData) args[0];
            Object last = ArrayUtils.isEmpty(args) ? null : args[args.length - 1];
            Map<String, Object> predictions = last instanceof Map ? (Map<String, Object>) last : null;
            TreeMap<String, Map<String, Map>> byDate = new TreeMap<>();
            if (schemaData != null) {
                ScheduleRows.collect(schemaData, null, LiveDataManager.getInstance().getLiveResultData(), byDate);
                if (predictions != null) {
                    for (Map<String, Map> games : byDate.values()) {
                        for (Map.Entry<String, Map> game : games.entrySet()) {
                            Object prediction = predictions.get(game.getKey());
                            if (prediction != null) {
                                game.getValue().put("prediction", prediction);
                            }
                        }
                    }
                }
            }
            return ScheduleRows.rows(byDate);
        }
    }
}
