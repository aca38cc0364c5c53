/*
 * Builds the rows of a match detail screen. fetch runs first to reload the season schedule, and
 * its SchemaData then arrives as getData's first argument. Without that argument, getData falls
 * back to the cached schedule for the match's sid. getData puts the game values on a new match
 * item built from the tapped one. It then adds commentary, event and info rows, translating their
 * labels through the shared i18n data, which must be loaded.
 */
package nl.renmelix.contentproviders;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.adapters.MatchDetailRecycleAdapter;
import nl.renmelix.adapters.MatchItemDataProvider;
import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.I18nData;
import nl.renmelix.data.LiveDataManager;
import nl.renmelix.data.SchemaData;
import nl.renmelix.data.SchemaDataManager;
import nl.renmelix.fragment.MatchDetailRecycleFragment;
import nl.renmelix.state.FetchCallBack;
import nl.renmelix.utils.NumberUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Rows of the match detail page: the match (type 1), the commentary link,
 * the "events" section (a side switch, then the events of the chosen team) and the "info" section.
 * The game comes from the match's season schedule with the live values put over it.
 */
public class MatchContentProvider implements ContentProvider<MatchItemDataProvider, List<ItemDataProvider>> {

    /**
     * Reloads the match's season schedule; its SchemaData becomes getData's args[0].
     */
    public void fetch(MatchItemDataProvider item, FetchCallBack callBack) {
        if (item.sid == null) {
            // With no season id there is nothing to load, so the callback runs at once with null
            // and getData finds no schedule either.
            callBack.onCallback(null);
        } else {
            SchemaDataManager.getInstance().fetchSchemas(Collections.singletonList(item.sid), callBack);
        }
    }

    /**
     * Puts the live values of the match (if it has any) into item.
     */
    public void updateLiveMatch(MatchItemDataProvider item) {
        item.update(LiveDataManager.getInstance().getLiveResultData().result(item.matchId));
    }

    @Override
    public List<ItemDataProvider> getData(MatchItemDataProvider item, Object... args) {
        // Only a SchemaData first argument is used; anything else counts as no fetched schedule.
        SchemaData schemaData = args != null && args.length > 0 && args[0] instanceof SchemaData ? (SchemaData) args[0] : null;
        if (schemaData == null && item.sid != null) {
            schemaData = SchemaDataManager.getInstance().getSchemaForSid(item.sid);
        }
        Map<String, Object> game = ScheduleRows.game(schemaData, item.matchId, LiveDataManager.getInstance().getLiveResultData());

        MatchItemDataProvider match = new MatchItemDataProvider(MatchDetailRecycleAdapter.TYPE_MATCH, item);
        match.update(game);

        I18nData i18n = CommonDataManager.getInstance().i18n();
        List<ItemDataProvider> rows = new ArrayList<>();
        rows.add(match);
        // The commentary row carries the device language code, for example "nl".
        rows.add(new MatchDetailRecycleAdapter.CommentaryItemDataProvider(i18n.translateKey("commentary"), Locale.getDefault().getLanguage()));

        List<Map<String, Object>> events = game == null ? null : (List<Map<String, Object>>) game.get("events");
        // The events section, with its side switch, is added only when the game has at least one
        // event.
        if (events != null && !events.isEmpty()) {
            rows.add(new MatchDetailRecycleAdapter.SectionItemDataProvider("events", i18n.translateKey("events")));
            rows.add(new MatchDetailRecycleAdapter.SideItemDataProvider("events", match.t1_name, match.t2_name));
            for (Map<String, Object> event : events) {
                // A missing side counts as 1. Only side 2 goes to the right, and any other value
                // goes to the left.
                Number side = NumberUtils.safeCast(event.get("side"), 1);
                // Each event row shows the minute with an apostrophe, so 67 becomes "67'",
                // followed by the player and the translated event type.
                rows.add(new MatchDetailRecycleAdapter.LineItemDataProvider("events",
                        side.intValue() == 2 ? MatchDetailRecycleFragment.Side.RIGHT : MatchDetailRecycleFragment.Side.LEFT,
                        event.get("minute") + "'", (String) event.get("player"), i18n.translateKey((String) event.get("type"))));
            }
        }

        // The info header is always added, even when every info value below it is empty.
        rows.add(new MatchDetailRecycleAdapter.SectionItemDataProvider("info", i18n.translateKey("info")));
        if (match.cid != null) {
            CommonDataManager dm = CommonDataManager.getInstance();
            addInfo(rows, i18n.translateKey("competition"), dm.competitionsInfo().localizedNameForCid(match.cid, dm.namesI18n(), dm.compsI18n()));
        }
        if (match.round != null) {
            addInfo(rows, i18n.translateKey("round"), CommonDataManager.getInstance().roundsI18n().localizedRoundName(match.round));
        }
        if (match.group != null) {
            addInfo(rows, i18n.translateKey("group"), i18n.translate("%groep_x").replace("%@", match.group));
        }
        addInfo(rows, i18n.translateKey("venue"), match.venue);
        if (match.dateTime != null) {
            // The date uses the default locale's full date with a short time.
            addInfo(rows, i18n.translateKey("date"), DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT).format(match.dateTime));
        }
        return rows;
    }

    private static void addInfo(List<ItemDataProvider> rows, String label, String value) {
        // Empty or null values add no row, so info lines appear only for known data.
        if (!StringUtils.isEmpty(value)) {
            rows.add(new MatchDetailRecycleAdapter.LineItemDataProvider("info", null, label, value, null));
        }
    }
}
