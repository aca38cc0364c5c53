/*
 * Builds the row list for a team picker from the team id collections held by TeamsManager, driven
 * by a SelectTeamState. With search on, it returns every team as one flat sorted list. Otherwise
 * state.key and state.parentKey pick one level of a drill-down: root shows Club and National
 * titles with group rows, a more_club_* key shows countries under continent titles, a parentKey of
 * more_club_* shows one country's clubs, and the more_national_* keys show teams or youth
 * drop-downs per continent. Group and country rows carry a child SelectTeamState, and
 * createTeamTypes turns ids into team rows at every level.
 */
package nl.renmelix.contentproviders;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.adapters.SelectRecycleAdapter;
import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.ContinentsData;
import nl.renmelix.data.NamesI18nData;
import nl.renmelix.data.TeamSort;
import nl.renmelix.data.TeamsI18nData;
import nl.renmelix.data.TeamsInfo;
import nl.renmelix.data.TeamsManager;
import nl.renmelix.state.SelectTeamState;
import nl.renmelix.wk2014_base.FootballApplication;
import nl.renmelix.wk2014_base.R;

public class SelectTeamContentProvider implements ContentProvider<SelectTeamState, List<ItemDataProvider>> {

    /**
     * Appends one team row per id to dataList, in the order of tids, so callers sort first. Each
     * row's name comes from translatedName using the team map looked up by tid. The logo is filled
     * only when createTeamLogo is set. The women detail text is added only when mentionWomen is
     * set, which only the search list asks for, since it mixes men's and women's teams.
     */
    private static void createTeamTypes(Collection<String> tids, List<ItemDataProvider> dataList, boolean createTeamLogo, boolean mentionWomen) {
        TeamsInfo teamsInfo = CommonDataManager.getInstance().teamsInfo();
        NamesI18nData namesI18nData = CommonDataManager.getInstance().namesI18n();
        TeamsI18nData teamsI18nData = CommonDataManager.getInstance().teamsI18n();
        for (String tid : tids) {
            SelectRecycleAdapter.TeamItemDataProvider item = new SelectRecycleAdapter.TeamItemDataProvider(SelectRecycleAdapter.TYPE_TEAM_ITEM);
            Map<String, Object> teamMap = teamsInfo.teamByTid(tid);
            item.tid = tid;
            item.teamLogo = createTeamLogo ? teamsInfo.teamLogo(teamMap) : null;
            item.name = teamsInfo.translatedName(namesI18nData, teamsI18nData, teamMap, tid, "");
            if (mentionWomen && teamsInfo.teamSort(teamMap) == TeamSort.TeamSortWomen) {
                item.detail = FootballApplication.getApplication().getString(R.string.women);
            }
            dataList.add(item);
        }
    }

    /**
     * Returns a new list every time, empty when no branch matches the state, such as an unknown
     * key. The data singletons are read once here and shared by every branch and by the youth
     * drop-down callback below.
     */
    @Override
    public List<ItemDataProvider> getData(SelectTeamState state, Object... args) {
        NamesI18nData namesI18nData = CommonDataManager.getInstance().namesI18n();
        TeamsI18nData teamsI18nData = CommonDataManager.getInstance().teamsI18n();
        TeamsInfo teamsInfo = CommonDataManager.getInstance().teamsInfo();
        ContinentsData continentsData = CommonDataManager.getInstance().continentsData();
        final FootballApplication application = FootballApplication.getApplication();

        TeamsManager teamsManager = TeamsManager.getInstance();

        // These are the TeamsManager collections themselves, not copies.
        Set<String> menNationalTids = teamsManager.menNationalTeams;
        Set<String> womenNationalTids = teamsManager.womenNationalTeams;
        Map<String, List<String>> youthNationalTeamsByCountry = teamsManager.youthNationalTeamsByCountry;

        Map<String, List<String>> menClubTeamsByCountry = teamsManager.menClubTeamsByCountry;
        Map<String, List<String>> womenClubTeamsByCountry = teamsManager.womenClubTeamsByCountry;

        List<ItemDataProvider> data = new ArrayList<>();
        // Search gathers ids from all five collections into a fresh list, so sorting and filtering
        // it leaves the TeamsManager collections untouched.
        if (state.enableSearch) {
            List<String> allTids = new ArrayList<>(menNationalTids);
            allTids.addAll(womenNationalTids);

            for (List<String> youngTids : youthNationalTeamsByCountry.values()) {
                allTids.addAll(youngTids);
            }

            for (List<String> tids : menClubTeamsByCountry.values()) {
                allTids.addAll(tids);
            }

            for (List<String> tids : womenClubTeamsByCountry.values()) {
                allTids.addAll(tids);
            }

            teamsInfo.sortAndFilterEmptyTeamIds(namesI18nData, teamsI18nData, allTids);
            // Logos and the women label are both turned on, because search puts every kind of team
            // in one list.
            createTeamTypes(allTids, data, true, true);
        } else {
            // A section title is added only when its side has teams, and each group row only when
            // its own collection is non-empty. For example, with no women's club teams, the Club
            // section holds just the men row.
            if ("root".equals(state.key)) {
                if (menClubTeamsByCountry.size() > 0 || womenClubTeamsByCountry.size() > 0) {
                    String clubStr = application.getString(R.string.club);
                    data.add(new SelectRecycleAdapter.TitleItemDataProvider(SelectRecycleAdapter.TYPE_TITLE, clubStr, null));
                    if (menClubTeamsByCountry.size() > 0) {
                        String menStr = application.getString(R.string.men);
                        // The section label goes in as the parent, and the men label serves as
                        // both title and cell text.
                        data.add(getGroupItemDataProvider(state, "more_club_men", clubStr, menStr, menStr));
                    }
                    if (womenClubTeamsByCountry.size() > 0) {
                        String womenStr = application.getString(R.string.women);
                        data.add(getGroupItemDataProvider(state, "more_club_women", clubStr, womenStr, womenStr));
                    }
                }
                if (menNationalTids.size() > 0 || womenNationalTids.size() > 0 || youthNationalTeamsByCountry.size() > 0) {
                    String nationalStr = application.getString(R.string.national);
                    data.add(new SelectRecycleAdapter.TitleItemDataProvider(SelectRecycleAdapter.TYPE_TITLE, nationalStr, null));
                    if (menNationalTids.size() > 0) {
                        String menStr = application.getString(R.string.men);
                        data.add(getGroupItemDataProvider(state, "more_national_men", nationalStr, menStr, menStr));
                    }
                    if (womenNationalTids.size() > 0) {
                        String womenStr = application.getString(R.string.women);
                        data.add(getGroupItemDataProvider(state, "more_national_women", nationalStr, womenStr, womenStr));
                    }
                    if (youthNationalTeamsByCountry.size() > 0) {
                        String youthStr = application.getString(R.string.youth);
                        data.add(getGroupItemDataProvider(state, "more_national_youth", nationalStr, youthStr, youthStr));
                    }
                }
            }

            // Under a club group, the key is a country area, so that country's club list is looked
            // up. A country missing from the map yields no rows.
            if ("more_club_men".equals(state.parentKey) || "more_club_women".equals(state.parentKey)) {
                List<String> tids = null;
                if ("more_club_men".equals(state.parentKey)) {
                    tids = menClubTeamsByCountry.get(state.key);
                } else {
                    tids = womenClubTeamsByCountry.get(state.key);
                }
                if (tids != null) {
                    // tids is the list stored in the TeamsManager map itself, so whatever this
                    // call does to it is seen by later reads of that map.
                    teamsInfo.sortAndFilterEmptyTeamIds(namesI18nData, teamsI18nData, tids);
                    createTeamTypes(tids, data, true, false);
                }
            }

            // Countries, not teams, are grouped here: the map's country keys are split by
            // continent, and each becomes a country row with the translated area name and a null
            // title.
            if ("more_club_men".equals(state.key) || "more_club_women".equals(state.key)) {
                Pair<List<String>, List<List<String>>> pair = continentsData.sortAndGroupByContinent("more_club_men".equals(state.key) ? menClubTeamsByCountry.keySet() : womenClubTeamsByCountry.keySet(), namesI18nData);
                List<String> continents = namesI18nData.translateContinents(pair.first);
                // Index i is used on both the translated names and pair.second, so
                // translateContinents must return one name per continent key, in the same order.
                for (int i = 0; i < continents.size(); i++) {
                    data.add(new SelectRecycleAdapter.TitleItemDataProvider(SelectRecycleAdapter.TYPE_TITLE, continents.get(i)));
                    for (String area : pair.second.get(i)) {
                        data.add(getMoreCountryItemDataProvider(state, area, namesI18nData.translateArea(area), null));
                    }
                }
            }

            // National teams are grouped by continent straight from their ids, giving one title
            // per continent followed by its team rows with logos.
            if ("more_national_men".equals(state.key)) {
                Pair<List<String>, List<List<String>>> pair = teamsInfo.sortAndGroupByContinent(menNationalTids, namesI18nData, teamsI18nData, continentsData);
                List<String> continents = namesI18nData.translateContinents(pair.first);
                for (int i = 0; i < continents.size(); i++) {
                    data.add(new SelectRecycleAdapter.TitleItemDataProvider(SelectRecycleAdapter.TYPE_TITLE, continents.get(i)));
                    createTeamTypes(pair.second.get(i), data, true, false);
                }
            }

            if ("more_national_women".equals(state.key)) {
                Pair<List<String>, List<List<String>>> pair = teamsInfo.sortAndGroupByContinent(womenNationalTids, namesI18nData, teamsI18nData, continentsData);
                List<String> continents = namesI18nData.translateContinents(pair.first);
                for (int i = 0; i < continents.size(); i++) {
                    data.add(new SelectRecycleAdapter.TitleItemDataProvider(SelectRecycleAdapter.TYPE_TITLE, continents.get(i)));
                    createTeamTypes(pair.second.get(i), data, true, false);
                }
            }

            // Youth teams are shown as one drop-down row per country, not as a further level.
            if ("more_national_youth".equals(state.key)) {
                Pair<List<String>, List<List<String>>> pair = continentsData.sortAndGroupByContinent(youthNationalTeamsByCountry.keySet(), namesI18nData);
                List<String> continents = namesI18nData.translateContinents(pair.first);
                // Youth teams of a country are created when its drop-down is opened
                SelectRecycleAdapter.DropDownItemDataProvider.ItemsProvider itemsProvider = key -> {
                    ArrayList<ItemDataProvider> result = new ArrayList<>();
                    List<String> countryTids = youthNationalTeamsByCountry.get(key.key);
                    if (countryTids != null) {
                        createTeamTypes(countryTids, result, false, false);
                    }
                    return result;
                };
                for (int i = 0; i < continents.size(); i++) {
                    data.add(new SelectRecycleAdapter.TitleItemDataProvider(SelectRecycleAdapter.TYPE_TITLE, continents.get(i)));
                    for (String area : pair.second.get(i)) {
                        SelectRecycleAdapter.GroupCountryDropDownDataProvider ddp = new SelectRecycleAdapter.GroupCountryDropDownDataProvider(SelectRecycleAdapter.TYPE_COUNTRY_DROP_DOWN, area);
                        ddp.itemsProvider = itemsProvider;
                        data.add(ddp);
                    }
                }
            }
        }

        return data;
    }

    /**
     * Only state.key is read from the current state; the rest of the child state comes from the
     * arguments, with false as its last value.
     */
    private SelectRecycleAdapter.GroupItemDataProvider<SelectTeamState> getGroupItemDataProvider(SelectTeamState state, String key, String parent, String title, String cellText) {
        return new SelectRecycleAdapter.GroupItemDataProvider<>(SelectRecycleAdapter.TYPE_GROUP, new SelectTeamState(state.key, key, parent, title, false), cellText);
    }

    private SelectRecycleAdapter.MoreItemDataProvider<SelectTeamState> getMoreItemDataProvider(SelectTeamState state, String key, String parent, String title) {
        return new SelectRecycleAdapter.MoreItemDataProvider<>(SelectRecycleAdapter.TYPE_MORE, new SelectTeamState(state.key, key, parent, title, false));
    }

    /**
     * Differs from a group row only in its TYPE_MORE_COUNTRY type and in having no cell text. The
     * country rows pass the translated area as parent and null as title.
     */
    private SelectRecycleAdapter.MoreItemDataProvider<SelectTeamState> getMoreCountryItemDataProvider(SelectTeamState state, String key, String parent, String title) {
        return new SelectRecycleAdapter.MoreItemDataProvider<>(SelectRecycleAdapter.TYPE_MORE_COUNTRY, new SelectTeamState(state.key, key, parent, title, false));
    }
}
