package nl.renmelix.contentproviders;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.adapters.SchemaRecycleAdapter.SchemaMatchItemDataProvider;
import nl.renmelix.data.LiveDataManager;
import nl.renmelix.data.SchemaData;
import nl.renmelix.state.UserPoolState;
import nl.renmelix.utils.NumberUtils;
import nl.renmelix.wk2014_base.FootballApplication;
import nl.renmelix.wk2014_base.R;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Holder of the pool schedule providers.
 */
public class PoolSchemaContentProvider {

    /**
     * A user's pool page: the whole season schedule, each match row showing that user's
     * prediction for the match in its footer.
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
            }
            List<ItemDataProvider> rows = ScheduleRows.rows(byDate);
            // the footer of each predicted match shows the prediction, with its points once scored
            for (ItemDataProvider row : rows) {
                Map prediction = predictions == null || !(row instanceof SchemaMatchItemDataProvider) ? null
                        : (Map) predictions.get(((SchemaMatchItemDataProvider) row).matchId);
                if (prediction != null) {
                    Number points = NumberUtils.safeCast(prediction.get("points"), null);
                    ((SchemaMatchItemDataProvider) row).footer = FootballApplication.getContext().getString(points == null
                            ? R.string.prediction_format : R.string.prediction_points_format, prediction.get("s1"), prediction.get("s2"),
                            points == null ? 0 : points.intValue());
                }
            }
            return rows;
        }
    }
}
