/*
 * Singleton that sorts the teams in CommonDataManager's TeamsInfo into collections by sex,
 * nationality and country: sets of men's and women's national tids, and per-country lists of youth
 * national, men's club and women's club tids. The collections stay empty until reload is called.
 * Each reload clears them in place and refills them from the current include flags and competition
 * type. The public fields are the same objects across reloads, so holders of a reference see them
 * emptied and refilled.
 */
package nl.renmelix.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import nl.renmelix.utils.ListUtils;

public class TeamsManager {
    public Set<String> menNationalTeams;
    public Set<String> womenNationalTeams;
    public Map<String, List<String>> youthNationalTeamsByCountry;
    public Map<String, List<String>> menClubTeamsByCountry;
    public Map<String, List<String>> womenClubTeamsByCountry;
    private static TeamsManager Instance;

    public synchronized static TeamsManager getInstance() {
        if (Instance == null) {
            Instance = new TeamsManager();
        }
        return Instance;
    }

    private TeamsManager() {
        menNationalTeams = new TreeSet<>();
        womenNationalTeams = new TreeSet<>();
        youthNationalTeamsByCountry = new HashMap<>();
        menClubTeamsByCountry = new HashMap<>();
        womenClubTeamsByCountry = new HashMap<>();
    }

    public void reload() {
        menNationalTeams.clear();
        womenNationalTeams.clear();
        youthNationalTeamsByCountry.clear();
        menClubTeamsByCountry.clear();
        womenClubTeamsByCountry.clear();

        TeamsInfo teamsInfo = CommonDataManager.getInstance().teamsInfo();
        // In an international app only national teams pass; the returned set has already dropped
        // inactive teams, and teams with a division unless youth is included.
        Set<String> tids = teamsInfo.teamTidsForCountryCode(
                CompetitionsInfo.appCompetitionType() == CompetitionType.CompetitionTypeInternational,
                CommonDataManager.getInstance().includeMen(),
                CommonDataManager.getInstance().includeWomen(),
                CommonDataManager.getInstance().includeYouth()
        );

        boolean includeMen = CommonDataManager.getInstance().includeMen();
        boolean includeWomen = CommonDataManager.getInstance().includeWomen();
        boolean includeYouth = CommonDataManager.getInstance().includeYouth();

        // Youth club teams are not added to any collection; teams of TeamSortDefault never get
        // here because the filter excludes them.
        for (String tid : tids) {
            Map team = teamsInfo.teamByTid(tid);
            if (team != null) {
                TeamSort teamSort = teamsInfo.teamSort(team);
                boolean isNational = teamsInfo.isNational(team);
                // The team's country code ("" when missing) is the key of the per-country maps.
                String countryCode = teamsInfo.countryCode(team);
                if (isNational) {
                    if (includeWomen && teamSort == TeamSort.TeamSortWomen) {
                        womenNationalTeams.add(tid);
                    }
                    if (includeMen && teamSort == TeamSort.TeamSortMen) {
                        menNationalTeams.add(tid);
                    }
                    if (includeYouth && teamSort == TeamSort.TeamSortYouth) {
                        ListUtils.addToMapList(youthNationalTeamsByCountry, countryCode, tid);
                    }
                } else {
                    if (includeWomen && teamSort == TeamSort.TeamSortWomen) {
                        ListUtils.addToMapList(womenClubTeamsByCountry, countryCode, tid);
                    }
                    if (includeMen && teamSort == TeamSort.TeamSortMen) {
                        ListUtils.addToMapList(menClubTeamsByCountry, countryCode, tid);
                    }
                }
            }
        }
    }


}
