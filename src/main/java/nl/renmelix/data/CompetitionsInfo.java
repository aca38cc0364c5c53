/*
 * Answers queries over the comps_info map, in which each cid maps to a competition map. Its flags,
 * kind, sort and area feed the filters, and its order, area and localized name feed the sorting
 * helpers. Filters keep the input order unless they build a TreeSet, which orders cids as strings.
 * Season lookups go through the nested "seasons" map. Name lookups prefer CompsI18nData, then the
 * translated raw name, then the cid itself. Every method reads body() at call time, so a refresh
 * that replaces the body changes later results.
 */
package nl.renmelix.data;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import nl.renmelix.utils.NumberUtils;
import nl.renmelix.wk2014_base.FootballApplication;

/**
 * Competitions keyed by cid: name, area, continent, sort (m/w/y), kind (nc/ic/in), order, visible,
 * live, main, color, logo, subtitle, current sid and seasons { sid: {year, location, logo} }.
 */
public class CompetitionsInfo extends CachedData<String, Map<String, Object>> {
    /**
     * A predicate on one competition map, applied by filter.
     */
    private interface Test {
        boolean test(Map<String, Object> comp);
    }

    public CompetitionsInfo(String id) {
        super(id);
    }

    public static CompetitionType appCompetitionType() {
        return CommonDataManager.getInstance().countryApp() ? CompetitionType.CompetitionTypeNational : CompetitionType.CompetitionTypeInternational;
    }

    private Map<String, Object> comp(String cid) {
        // A null cid or an unknown cid gives null.
        return cid == null ? null : body().get(cid);
    }

    private String string(String cid, String key) {
        Map<String, Object> comp = comp(cid);
        // Cast to String, so the key must hold a string or be absent.
        return comp == null ? null : (String) comp.get(key);
    }

    private boolean flag(String cid, String key) {
        Map<String, Object> comp = comp(cid);
        // Only Boolean true counts. An absent key or any other value gives false.
        return comp != null && Boolean.TRUE.equals(comp.get(key));
    }

    private Map<String, Object> season(String cid, String sid) {
        Map<String, Object> comp = comp(cid);
        Object seasons = comp == null ? null : comp.get("seasons");
        // Null when the competition, its seasons map or that sid is missing.
        return seasons instanceof Map ? (Map<String, Object>) ((Map) seasons).get(sid) : null;
    }

    /**
     * Skips cids absent from the body. It returns the result passed in, so the caller chooses the
     * collection type and its order.
     */
    private <C extends Collection<String>> C filter(Collection<String> cids, C result, Test test) {
        for (String cid : cids) {
            Map<String, Object> comp = comp(cid);
            if (comp != null && test.test(comp)) {
                result.add(cid);
            }
        }
        return result;
    }

    private boolean sortIncluded(Map<String, Object> comp, String sort) {
        CommonDataManager cdm = CommonDataManager.getInstance();
        // Any sort but "m" or "w" uses includeYouth. When that setting is false the whole sort is
        // excluded, else the competition's sort must equal the argument.
        boolean include = "m".equals(sort) ? cdm.includeMen() : "w".equals(sort) ? cdm.includeWomen() : cdm.includeYouth();
        return include && sort.equals(comp.get("sort"));
    }

    private boolean isLocal(Map<String, Object> comp) {
        FootballApplication application = FootballApplication.getApplication();
        // Uses a null-safe compare, so a competition without an area matches only when the main
        // country is null as well.
        return application != null && Objects.equals(comp.get("area"), application.getMainCountry());
    }

    public Set<String> allCids() {
        // A fresh copy, so the caller may change it without touching the body.
        return new LinkedHashSet<>(body().keySet());
    }

    public Set<String> visibleCids(Collection<String> cids) {
        return filter(cids, new LinkedHashSet<>(), comp -> Boolean.TRUE.equals(comp.get("visible")));
    }

    private Set<String> visibleSortCids(String sort) {
        // The TreeSet orders the result on the cid string, not on order or name.
        return filter(allCids(), new TreeSet<>(), comp -> Boolean.TRUE.equals(comp.get("visible")) && sortIncluded(comp, sort));
    }

    public Set<String> visibleMenCids() {
        return visibleSortCids("m");
    }

    public Set<String> visibleWomenCids() {
        return visibleSortCids("w");
    }

    public Set<String> visibleYouthCids() {
        return visibleSortCids("y");
    }

    public Set<String> liveCids(Collection<String> cids) {
        return filter(cids, new LinkedHashSet<>(), comp -> Boolean.TRUE.equals(comp.get("live")));
    }

    private SortedSet<String> liveSortCids(String sort) {
        return filter(allCids(), new TreeSet<>(), comp -> Boolean.TRUE.equals(comp.get("live")) && sortIncluded(comp, sort));
    }

    public Set<String> liveMenCids() {
        return liveSortCids("m");
    }

    public Set<String> liveWomenCids() {
        return liveSortCids("w");
    }

    /** A SortedSet, so mainCids(liveYouthCids()) picks the Set-returning overload. */
    public SortedSet<String> liveYouthCids() {
        return liveSortCids("y");
    }

    public List<String> mainCids(Collection<String> cids) {
        // This List overload keeps the input order and any duplicates.
        return filter(cids, new ArrayList<>(), comp -> Boolean.TRUE.equals(comp.get("main")));
    }

    public SortedSet<String> mainCids(SortedSet<String> cids) {
        // Picked at compile time when the argument's static type is SortedSet. Its result is
        // ordered on the cid string.
        return filter(cids, new TreeSet<>(), comp -> Boolean.TRUE.equals(comp.get("main")));
    }

    public List<String> mainOrLocalCids(Collection<String> cids) {
        // A competition counts as local when its area equals the app's main country.
        return filter(cids, new ArrayList<>(), comp -> Boolean.TRUE.equals(comp.get("main")) || isLocal(comp));
    }

    public List<String> localCids(List<String> cids) {
        return filter(cids, new ArrayList<>(), this::isLocal);
    }

    public List<String> nationalClubCids(Collection<String> cids) {
        return filter(cids, new ArrayList<>(), comp -> "nc".equals(comp.get("kind")));
    }

    public List<String> internationalClubCids(Collection<String> cids) {
        return filter(cids, new ArrayList<>(), comp -> "ic".equals(comp.get("kind")));
    }

    public List<String> internationalNationalCids(Collection<String> cids) {
        return filter(cids, new ArrayList<>(), comp -> "in".equals(comp.get("kind")));
    }

    public Map<String, List<String>> groupByArea(List<String> cids) {
        Map<String, List<String>> result = new LinkedHashMap<>();
        for (String cid : cids) {
            // A cid absent from the body gets a null area and is grouped under the null key.
            String area = string(cid, "area");
            List<String> list = result.get(area);
            if (list == null) {
                list = new ArrayList<>();
                result.put(area, list);
            }
            list.add(cid);
        }
        return result;
    }

    /** Parallel lists: continents in world order and their cids in the given order. */
    public Pair<List<String>, List<List<String>>> sortAndGroupByContinent(List<String> cids, ContinentsData continentsData) {
        // Within each continent the cids keep their input order.
        Map<String, List<String>> groups = new LinkedHashMap<>();
        for (String cid : cids) {
            String continent = string(cid, "continent");
            if (continent == null) {
                // Falls back from the competition's own continent to the continent of its area
                // country.
                continent = continentsData.continentForCountryCode(string(cid, "area"));
            }
            // Example: a cid without a continent, whose area continentsData does not know, goes
            // under "other".
            continent = continent == null ? "other" : continent;
            List<String> list = groups.get(continent);
            if (list == null) {
                list = new ArrayList<>();
                groups.put(continent, list);
            }
            list.add(cid);
        }
        List<String> continents = new ArrayList<>(groups.keySet());
        // The continents are sorted in place, and the groups are read out in that order, so the
        // two lists stay parallel.
        continentsData.worldSortedContinents(continents);
        List<List<String>> grouped = new ArrayList<>();
        for (String continent : continents) {
            grouped.add(groups.get(continent));
        }
        return new Pair<>(continents, grouped);
    }

    private int order(String cid) {
        Map<String, Object> comp = comp(cid);
        // A missing competition or order sorts last, as Integer.MAX_VALUE.
        return NumberUtils.safeCast(comp == null ? null : comp.get("order"), Integer.MAX_VALUE).intValue();
    }

    private final Comparator<String> onOrder = (lhs, rhs) -> Integer.compare(order(lhs), order(rhs));
    /**
     * String.valueOf turns a null area into "null", so a missing area sorts as that text instead
     * of throwing.
     */
    private final Comparator<String> onArea = Comparator.comparing(cid -> String.valueOf(string(cid, "area")));

    private List<String> sorted(Collection<String> cids, Comparator<String> comparator) {
        // Sorts a copy, so the caller's collection keeps its order.
        List<String> result = new ArrayList<>(cids);
        Collections.sort(result, comparator);
        return result;
    }

    public List<String> sortedCidsOnAreaThanOrder(Collection<String> cids) {
        // Example: "DE" with order 5 comes before "NL" with order 1, and within one area the lower
        // order comes first.
        return sorted(cids, onArea.thenComparing(onOrder));
    }

    public List<String> sortedCidsOnOrderThanArea(List<String> cids) {
        return sorted(cids, onOrder.thenComparing(onArea));
    }

    public List<String> sortedCidsOnOrder(List<String> cids) {
        return sorted(cids, onOrder);
    }

    public void sortedCidsOnName(List<String> cids, NamesI18nData names, CompsI18nData comps) {
        // Sorts the caller's list in place, ignoring case. Localized names are looked up again on
        // every comparison.
        Collections.sort(cids, (lhs, rhs) -> localizedNameForCid(lhs, names, comps).compareToIgnoreCase(localizedNameForCid(rhs, names, comps)));
    }

    public String currentSid(String cid) {
        return string(cid, "current");
    }

    public String cidForSid(String sid) {
        // Returns the first cid, in body order, whose seasons hold sid, and null when none does.
        for (String cid : body().keySet()) {
            if (season(cid, sid) != null) {
                return cid;
            }
        }
        return null;
    }

    public Set<String> sidsForCids(Collection<String> cids) {
        // A HashSet, so the sid order is unspecified and the same sid in two competitions appears
        // once.
        Set<String> sids = new HashSet<>();
        for (String cid : cids) {
            Map<String, Object> comp = comp(cid);
            Object seasons = comp == null ? null : comp.get("seasons");
            if (seasons instanceof Map) {
                sids.addAll(((Map<String, Object>) seasons).keySet());
            }
        }
        return sids;
    }

    public String logoForCompetition(String cid, String sid) {
        Map<String, Object> season = season(cid, sid);
        String logo = season == null ? null : (String) season.get("logo");
        // The season logo comes first, then the competition logo, else null.
        return logo != null ? logo : string(cid, "logo");
    }

    public String getHeaderColorForCid(String cid) {
        String color = string(cid, "color");
        // Only "#" followed by six hex digits is accepted. Anything else, null included, gives
        // "#1565C0".
        return color != null && color.matches("#[0-9a-fA-F]{6}") ? color : "#1565C0";
    }

    public String getSeasonYear(String cid, String sid) {
        Map<String, Object> season = season(cid, sid);
        Object year = season == null ? null : season.get("year");
        // Empty when the season or its year is missing.
        return year == null ? "" : (String) year;
    }

    public String getYearLocation(String cid, String sid, NamesI18nData names) {
        Map<String, Object> season = season(cid, sid);
        String location = season == null ? null : (String) season.get("location");
        String year = getSeasonYear(cid, sid);
        // Without a location this is just the year. Example: year "2014" and a location translated
        // to X give "2014 X", and trim drops the leading space when the year is empty.
        return location == null ? year : (year + " " + names.translateArea(location)).trim();
    }

    public String localizedNameForCid(String cid, NamesI18nData names, CompsI18nData comps) {
        String name = comps.field(cid, "name");
        if (name == null) {
            name = string(cid, "name");
            // String.valueOf turns a null cid into "null".
            name = name == null ? String.valueOf(cid) : names.translate(name);
        }
        return name;
    }

    public String localizedAbbrNameForCid(String cid, NamesI18nData names, CompsI18nData comps) {
        String abbr = comps.field(cid, "abbr");
        // Uses the abbreviation from CompsI18nData, else the full localized name.
        return abbr != null ? abbr : localizedNameForCid(cid, names, comps);
    }

    public String localizedAbbrNameYearForCid(String cid, String sid, NamesI18nData names, CompsI18nData comps) {
        // trim removes the trailing space when the season year is empty.
        return (localizedAbbrNameForCid(cid, names, comps) + " " + getSeasonYear(cid, sid)).trim();
    }

    /** The competition's subtitle, else its translated area. */
    public String getLocalizedSubtitleForCid(String cid, NamesI18nData names) {
        String subtitle = string(cid, "subtitle");
        return subtitle != null ? names.translate(subtitle) : names.translateArea(string(cid, "area"));
    }
}
