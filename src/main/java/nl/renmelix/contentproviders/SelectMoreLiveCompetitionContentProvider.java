/*
 * Counts today's live games per competition id, sorts those ids on localized name and builds one
 * badge row per competition that has a current season. The data flows from LiveResultData through
 * a count map into CompetitionItemDataProvider rows, which are filled from CompetitionsInfo and
 * the names and comps i18n files of CommonDataManager.
 */
package nl.renmelix.contentproviders;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.adapters.SelectRecycleAdapter;
import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.CompetitionsInfo;
import nl.renmelix.data.CompsI18nData;
import nl.renmelix.data.LiveDataManager;
import nl.renmelix.data.LiveResultData;
import nl.renmelix.data.NamesI18nData;
import nl.renmelix.state.SelectMoreLiveCompetitionState;

/**
 * Every competition with games in today's live results, sorted on name, as badge rows (type 8)
 * whose badge is that competition's number of games today.
 */
public class SelectMoreLiveCompetitionContentProvider implements ContentProvider<SelectMoreLiveCompetitionState, List<ItemDataProvider>> {

    @Override
    public List<ItemDataProvider> getData(SelectMoreLiveCompetitionState state, Object... args) {
        final CompetitionsInfo competitionsInfo = CommonDataManager.getInstance().competitionsInfo();
        final NamesI18nData namesI18nData = CommonDataManager.getInstance().namesI18n();
        final CompsI18nData compsI18nData = CommonDataManager.getInstance().compsI18n();
        LiveResultData liveResultData = LiveDataManager.getInstance().getLiveResultData();

        // A game that is missing or has no "cid" is not counted. Example: three live games with
        // cids A, B, A give {A=2, B=1}.
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String mid : liveResultData.gameKeys()) {
            Map<String, Object> game = liveResultData.result(mid);
            String cid = game == null ? null : (String) game.get("cid");
            if (cid != null) {
                Integer count = counts.get(cid);
                counts.put(cid, count == null ? 1 : count + 1);
            }
        }

        List<String> cids = new ArrayList<>(counts.keySet());
        // Sorts the list in place, ignoring case, so the first-seen order of counts is replaced by
        // name order.
        competitionsInfo.sortedCidsOnName(cids, namesI18nData, compsI18nData);
        List<ItemDataProvider> result = new ArrayList<>();
        for (String cid : cids) {
            String sid = competitionsInfo.currentSid(cid);
            // A competition without a "current" sid gets no row, even when it has live games
            // today.
            if (sid != null) {
                SelectRecycleAdapter.CompetitionItemDataProvider dataProvider = new SelectRecycleAdapter.CompetitionItemDataProvider(SelectRecycleAdapter.TYPE_BADGE_COMPETITION_ITEM);
                dataProvider.cid = cid;
                dataProvider.sid = sid;
                dataProvider.logoCompetition = competitionsInfo.logoForCompetition(cid, sid);
                dataProvider.name = competitionsInfo.localizedNameForCid(cid, namesI18nData, compsI18nData);
                dataProvider.detail = competitionsInfo.getYearLocation(cid, sid, namesI18nData);
                // Every cid in cids came from counts, so this unboxing never meets null.
                dataProvider.badgeCount = counts.get(cid);
                result.add(dataProvider);
            }
        }
        return result;
    }
}
