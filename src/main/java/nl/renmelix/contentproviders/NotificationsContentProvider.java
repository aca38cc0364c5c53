/*
 * Builds the notification settings list from the competition ids and team ids stored in
 * Preferences, in that order. Each section is a title row followed by one row per stored id.
 * Competition rows get their logo and localized name through CompetitionsInfo. Team rows get
 * theirs through TeamsInfo, plus a women label for women's teams. A fresh list is returned on each
 * call.
 */
package nl.renmelix.contentproviders;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nl.renmelix.adapters.NotificationRecycleAdapter;
import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.CompetitionsInfo;
import nl.renmelix.data.CompsI18nData;
import nl.renmelix.data.NamesI18nData;
import nl.renmelix.data.TeamSort;
import nl.renmelix.data.TeamsI18nData;
import nl.renmelix.data.TeamsInfo;
import nl.renmelix.state.NotificationsState;
import nl.renmelix.utils.LogUtils;
import nl.renmelix.wk2014_base.FootballApplication;
import nl.renmelix.wk2014_base.Preferences;
import nl.renmelix.wk2014_base.R;

public class NotificationsContentProvider implements ContentProvider<NotificationsState, List<NotificationRecycleAdapter.NotificationItemDataProvider>> {

    private static final String TAG = LogUtils.makeLogTag(NotificationsContentProvider.class);

    /**
     * Rows are appended to data in the order the stored collection iterates.
     */
    private static void createTeamTypes(Collection<String> teams,List<NotificationRecycleAdapter.NotificationItemDataProvider> data){
        final TeamsInfo teamsInfo = CommonDataManager.getInstance().teamsInfo();
        final NamesI18nData namesI18nData = CommonDataManager.getInstance().namesI18n();
        final TeamsI18nData teamsI18nData = CommonDataManager.getInstance().teamsI18n();

        Iterator<String> iter = teams.iterator();
        while (iter.hasNext()) {
            String tid = iter.next();
            // Each stored tid is passed through Preferences.addPrefixTid, and the result serves
            // both as the row key and for every TeamsInfo lookup.
            String actlTid = Preferences.addPrefixTid(tid);
            NotificationRecycleAdapter.SelectNotificationItemDataProvider listItem = new NotificationRecycleAdapter.SelectNotificationItemDataProvider(NotificationRecycleAdapter.TYPE_TEAM_ITEM);
            final Map<String, Object> tinfo = teamsInfo.teamByTid(actlTid);
            listItem.key = actlTid;
            listItem.logo = teamsInfo.teamLogo(tinfo);
            listItem.name =teamsInfo.translatedName(namesI18nData, teamsI18nData, tinfo, actlTid, "");
            // detail is set only for women's teams and otherwise keeps its default.
            if (teamsInfo.teamSort(tinfo) == TeamSort.TeamSortWomen){
                listItem.detail = FootballApplication.getApplication().getString(R.string.women) ;
            }
            data.add(listItem);
        }
    }

    private void createCompetitionTypes(List<String> competitions,List<NotificationRecycleAdapter.NotificationItemDataProvider> data){
        final CompetitionsInfo competitionsInfo = CommonDataManager.getInstance().competitionsInfo();
        final NamesI18nData namesI18nData = CommonDataManager.getInstance().namesI18n();
        final CompsI18nData compsI18nData = CommonDataManager.getInstance().compsI18n();

        for (String cid : competitions) {
            NotificationRecycleAdapter.SelectNotificationItemDataProvider listItem = new NotificationRecycleAdapter.SelectNotificationItemDataProvider(NotificationRecycleAdapter.TYPE_COMPETITION_ITEM);
            listItem.key = cid;
            String sid = competitionsInfo.currentSid(listItem.key);
            // A competition without a current season id is skipped entirely. If every stored
            // competition is skipped, the title row still stands alone.
            if (sid != null) {
                listItem.logo = competitionsInfo.logoForCompetition(listItem.key, sid);
                listItem.name = competitionsInfo.localizedNameForCid(listItem.key, namesI18nData, compsI18nData);
                data.add(listItem);
            }
        }

    }

    @Override
    public List<NotificationRecycleAdapter.NotificationItemDataProvider> getData(NotificationsState state,Object... args) {
        FootballApplication context = FootballApplication.getApplication();
        List<NotificationRecycleAdapter.NotificationItemDataProvider> data = new ArrayList<>();
        // Competitions are listed before teams. A title row is added only when its stored list has
        // at least one entry, which requires the list to be non-null.
        List<String> compsData =  Preferences.getNotificationCids(context);
        if (compsData.size()>0){
            String competitionText = context.getString(R.string.competitions_menu_label);
            // The title row gets null as its third argument, beside the type and the label text.
            data.add(new NotificationRecycleAdapter.TitleItemDataProvider(NotificationRecycleAdapter.TYPE_TITLE, competitionText, null));
            createCompetitionTypes(compsData,data);
        }
        List<String> teamData = Preferences.getNotificationTids(context);
        if (teamData.size()>0){
            String teamText = context.getString(R.string.teams_menu_label);
            data.add(new NotificationRecycleAdapter.TitleItemDataProvider(NotificationRecycleAdapter.TYPE_TITLE, teamText, null));
            createTeamTypes(teamData,data);
        }
        return data;
    }

}
