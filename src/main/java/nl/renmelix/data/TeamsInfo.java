/*
 * Answers queries over team records held as attribute maps keyed by tid: filtering by nationality,
 * activity, country and team kind, translating names, choosing logo and outfit images, and sorting
 * or grouping tid lists. Filters share a rule set: inactive teams are dropped, non-national teams
 * are dropped when onlyNational is set, and teams with a "division" are dropped unless youth is
 * included. A team is then kept only if its "team_type" maps to a TeamSort whose include flag is
 * set. translatedName supplies the display names that the sorting and continent-grouping methods
 * compare.
 */
package nl.renmelix.data;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

public class TeamsInfo extends CachedData<String, Map<String, Object>> {
    public TeamsInfo(String id) {
        super(id);
    }

    /**
     * Filters the caller's list in place. Ids with no team record are removed, and retainAll keeps
     * the original order and any repeats of the kept ids. For example, a "w" team with division
     * "U21" and includeYouth false is dropped by the division rule even when includeWomen is true.
     * Teams of TeamSortDefault are never kept.
     */
    public void filterTids(List<String> tids, boolean onlyNational, boolean includeMen, boolean includeWomen, boolean includeYouth) {
        List<String> filtered = new ArrayList<>();
        for (String tid : tids) {
            Map team = teamByTid(tid);
            if (team != null) {
                String division = (String) team.get("division");
                if (((team.containsKey("active") && !((Boolean) team.get("active"))) ||
                        (onlyNational && !isNational(team)) || (!includeYouth && division != null))) {
                    continue;
                }
                TeamSort teamSort = teamSort(team);
                if ((includeMen && teamSort == TeamSort.TeamSortMen) ||
                        (includeWomen && teamSort == TeamSort.TeamSortWomen) ||
                        (includeYouth && teamSort == TeamSort.TeamSortYouth)) {
                    filtered.add(tid);
                }
            }
        }
        tids.retainAll(filtered);
    }

    /**
     * Applies the same rules to every team in body(), plus a country-code match when cc is
     * non-null; the TreeSet returns tids with no repeats, in ascending string order.
     */
    public Set<String> teamTidsForCountryCode(String cc, boolean onlyNational, boolean includeMen, boolean includeWomen, boolean includeYouth) {
        Map<String, Map<String, Object>> data = body();
        Set<String> filtered = new TreeSet<>();
        for (Map.Entry<String, Map<String, Object>> entry : data.entrySet()) {
            Map<String, Object> team = entry.getValue();
            if (team != null) {
                if (onlyNational && !isNational(team)) {
                    continue;
                }
                String countryCode = (String) team.get("cc");
                if ((cc != null && !cc.equals(countryCode)) || (team.containsKey("active") && !((Boolean) team.get("active"))) ||
                        (team.get("division") != null && !includeYouth)) {
                    continue;
                }
                TeamSort teamSort = teamSort(team);
                if ((includeMen && teamSort == TeamSort.TeamSortMen) ||
                        (includeWomen && teamSort == TeamSort.TeamSortWomen) ||
                        (includeYouth && teamSort == TeamSort.TeamSortYouth)) {
                    filtered.add(entry.getKey());
                }
            }
        }
        return filtered;
    }

    public Set<String> teamTidsForCountryCode(boolean onlyNational, boolean includeMen, boolean includeWomen, boolean includeYouth) {
        return teamTidsForCountryCode(null, onlyNational, includeMen, includeWomen, includeYouth);
    }

    /**
     * Unlike the filtering overloads, this one checks only the "cc" value and ignores activity,
     * type and division; a null or empty cc gives an immutable empty set.
     */
    public Set<String> teamTidsForCountryCode(Collection<String> tids, String cc) {
        if (StringUtils.isEmpty(cc)) {
            return Collections.emptySet();
        }
        Set<String> filtered = new TreeSet<>();
        for (String tid : tids) {
            Map team = teamByTid(tid);
            if (team != null && team.containsKey("cc")) {
                String countryCode = (String) team.get("cc");
                if (StringUtils.equals(countryCode, cc)) {
                    filtered.add(tid);
                }
            }
        }
        return filtered;
    }

    public Set<String> teamIds() {
        return body().keySet();
    }

    public Map teamByTid(String id) {
        return body().get(id);
    }

    /**
     * Adds the "tid_" prefix, so teamById("12") looks up the key "tid_12", while teamByTid expects
     * the full key.
     */
    public Map teamById(String id) {
        return body().get(String.format("tid_%s", id));
    }

    /**
     * For a national team, the area name is translated and its division appended unless the
     * translation already ends with it: "X" with division "U21" becomes "X U21". For a club, a
     * per-team name from teams wins; otherwise name plus division is translated. With no team, a
     * non-null prefix gives the unknown-team name, else "".
     */
    public String translatedName(NamesI18nData names, TeamsI18nData teams, Map team, String teamId, String prefix) {
        if (team != null) {
            String name = (String) team.get("name");
            String division = (String) team.get("division");
            if (isNational(team)) {
                name = names.translateArea(name);
                if (division != null && name != null && !name.endsWith(division)) {
                    name = String.format("%s %s", name, division);
                }
                return name;
            } else {
                String singleName = teams.nameFor(teamId);
                if (singleName != null) {
                    return singleName;
                }
                if (division != null) {
                    name = String.format("%s %s", name, division);
                }
                return names.translate(name);
            }
        } else if (prefix != null) {
            return names.translateUnknownTeamName(prefix);
        }
        return "";
    }

    /**
     * Maps "m", "w" and "y" to their sorts; any other value, a missing key or a null team gives
     * TeamSortDefault, which no filter here keeps.
     */
    public TeamSort teamSort(Map team) {
        String teamType = team == null ? null : (String) team.get("team_type");
        if ("m".equals(teamType)) {
            return TeamSort.TeamSortMen;
        }
        if ("w".equals(teamType)) {
            return TeamSort.TeamSortWomen;
        }
        if ("y".equals(teamType)) {
            return TeamSort.TeamSortYouth;
        }
        return TeamSort.TeamSortDefault;
    }

    /**
     * An explicit "logo": false selects the record's own "team_img", which may be null; otherwise
     * the cloud image is built from "team_id", in "countryimages" for national teams and
     * "teamimages" for clubs.
     */
    private String teamLogoUrl(Map team) {
        if (team == null) {
            return null;
        }
        if (team.containsKey("logo")) {
            if (!((Boolean) team.get("logo"))) {
                return (String) team.get("team_img");
            }
        }
        String cloudUrl = CommonDataManager.getInstance().cloudUrl();
        return isNational(team) ?
                String.format("%s/countryimages/tid_%s.png", cloudUrl, team.get("team_id")) :
                String.format("%s/teamimages/tid_%s.png", cloudUrl, team.get("team_id"));
    }

    public String teamLogo(Map team) {
        String logoUrl = teamLogoUrl(team);
        String bundleUrl = "shield_logo.png";
        // The bundled shield is used only when the team is null, or when "logo" is false and the
        // record has no "team_img".
        return (logoUrl == null) ? bundleUrl : logoUrl;
    }

    public boolean isNational(Map team) {
        return (team == null) ? false : "n".equals(team.get("type"));
    }

    public String countryCode(Map team) {
        if (team == null) {
            return "";
        }
        String countryCode = (String) team.get("cc");
        return (countryCode != null) ? countryCode : "";
    }

    /**
     * Any non-empty type other than "player" gets the coach icon, and role "GK" selects the
     * goalkeeper outfit.
     */
    public String outfitPlayer(Map team, String type, String role) {
        if (!StringUtils.isEmpty(type) && !"player".equals(type)) {
            return "ic_coach";
        }
        return outfitNoNumberPlayer(team, "GK".equals(role));
    }

    /**
     * Requires a non-null team. Without a back image ("sh_b" false or missing), it falls back to
     * the generic outfit name.
     */
    public String outfitWithNumberPlayer(Map team, boolean isGoalKeeper) {
        if (isGoalKeeper) {
            return "outfit_goalkeeper";
        }
        boolean shB = (team.containsKey("sh_b") ? (Boolean) team.get("sh_b") : false);
        if (shB) {
            return String.format("%s/outfits_back/tid_%s.png", CommonDataManager.getInstance().cloudUrl(), team.get("team_id"));
        }
        return "outfit_generic";
    }

    /**
     * Tries the front image first and otherwise falls through to outfitWithNumberPlayer, so the
     * order is front image, back image, then generic.
     */
    public String outfitNoNumberPlayer(Map team, boolean isGoalKeeper) {
        if (isGoalKeeper) {
            return "outfit_goalkeeper";
        }
        boolean shF = (team.containsKey("sh_f") ? (Boolean) team.get("sh_f") : false);
        if (shF) {
            return String.format("%s/outfits_front/tid_%s.png", CommonDataManager.getInstance().cloudUrl(), team.get("team_id"));
        }
        return outfitWithNumberPlayer(team, isGoalKeeper);
    }

    /**
     * Removes in place the tids that have no record or whose translated name is empty, then sorts
     * the rest by name, ignoring case. On equal names, two teams without a division compare by
     * TeamSort declaration order, a team without a division comes first, and two divisions sort in
     * descending order, so "U21" comes before "U19".
     */
    public void sortAndFilterEmptyTeamIds(final NamesI18nData namesI18nData, final TeamsI18nData teamsI18nData, List<String> tids) {
        final Map<String, String> namesByTid = new HashMap<>();
        List<String> filtered = new ArrayList<>();
        for (String tid : tids) {
            Map team = teamByTid(tid);
            if (team != null) {
                String value = translatedName(namesI18nData, teamsI18nData, team, tid, "");
                if (value.length() > 0) {
                    namesByTid.put(tid, value);
                    continue;
                }
            }
            filtered.add(tid);
        }
        tids.removeAll(filtered);

        Collections.sort(tids, (lhs, rhs) -> {
            int result = StringUtils.compareIgnoreCase(namesByTid.get(lhs), namesByTid.get(rhs));
            if (result == 0) {
                Map lhsTeam = teamByTid(lhs);
                Map rhsTeam = teamByTid(rhs);
                String lhsDivision = (String) lhsTeam.get("division");
                String rhsDivision = (String) rhsTeam.get("division");
                if (lhsDivision == null && rhsDivision == null) {
                    TeamSort lhsTeamSort = teamSort(lhsTeam);
                    TeamSort rhsTeamSort = teamSort(rhsTeam);
                    return lhsTeamSort.compareTo(rhsTeamSort);
                }
                if (lhsDivision == null) {
                    result = -1;
                } else if (rhsDivision == null) {
                    result = 1;
                } else {
                    // descending by division
                    result = rhsDivision.compareToIgnoreCase(lhsDivision);
                }
            }
            return result;
        });
    }

    /**
     * Buckets tids by the continent that cd gives for each team's country code, which is "" when
     * the team or its "cc" is missing.
     */
    private Map<String, List<String>> groupByContinent(Collection<String> tids, ContinentsData cd) {
        Map<String, List<String>> tidsByContinent = new HashMap<>();
        for (String tid : tids) {
            Map teaminfo = teamByTid(tid);
            String continent = cd.continentForCountryCode(countryCode(teaminfo));
            List<String> tidsForContinent;
            if (tidsByContinent.containsKey(continent)) {
                tidsForContinent = tidsByContinent.get(continent);
            } else {
                tidsForContinent = new ArrayList<>();
                tidsByContinent.put(continent, tidsForContinent);
            }
            if (tidsForContinent != null) {
                tidsForContinent.add(tid);
            }
        }
        return tidsByContinent;
    }

    /**
     * Returns the continent keys, put in order by cd.worldSortedContinents, and, at the same
     * index, each continent's tids sorted by translated name ignoring case. The lists inside the
     * grouping map are sorted in place.
     */
    public Pair<List<String>, List<List<String>>> sortAndGroupByContinent(Collection<String> tids, final NamesI18nData namesI18nData, final TeamsI18nData teamsI18nData, final ContinentsData cd) {
        Map<String, List<String>> tidsByContinent = groupByContinent(tids, cd);
        ArrayList<String> continents = new ArrayList<>(tidsByContinent.keySet());
        cd.worldSortedContinents(continents);
        List<List<String>> regional = new ArrayList<>();
        for (String continent : continents) {
            List<String> tidsForContinent = tidsByContinent.get(continent);
            if (tidsForContinent == null) {
                continue;
            }
            Collections.sort(tidsForContinent, (lhs, rhs) -> {
                String lhsName = translatedName(namesI18nData, teamsI18nData, teamByTid(lhs), lhs, "");
                String rhsName = translatedName(namesI18nData, teamsI18nData, teamByTid(rhs), rhs, "");
                return lhsName.compareToIgnoreCase(rhsName);
            });
            regional.add(tidsForContinent);
        }
        return new Pair<>(continents, regional);
    }

}
