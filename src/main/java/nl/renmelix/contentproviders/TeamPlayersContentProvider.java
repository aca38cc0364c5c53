/*
 * Builds the team page rows from the team map passed as the first extra argument. Squad members
 * from "spelers" and "staff" are grouped into five position sections, each under a header,
 * followed by one header per trophy and that trophy's season rows. Ids from both maps are merged
 * in sorted order, and a pid present in both uses the "spelers" entry. Sections, member types,
 * trophies and seasons each have their own ordering.
 */
package nl.renmelix.contentproviders;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.adapters.PlayerItemDataProvider;
import nl.renmelix.adapters.PlayersRecycleAdapter;
import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.CompetitionsInfo;
import nl.renmelix.data.CompsI18nData;
import nl.renmelix.data.I18nData;
import nl.renmelix.data.NamesI18nData;
import nl.renmelix.state.TeamPlayersState;
import nl.renmelix.utils.NumberUtils;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class TeamPlayersContentProvider implements ContentProvider<TeamPlayersState, List<ItemDataProvider>> {
    /**
     * Sets the output order of the sections. "ST" holds every non-player type and is headed with
     * the "coaches" key.
     */
    private static final String[] SECTIONS = new String[]{
            "ST", "GK", "DF", "MF", "FW"
    };

    private static final String[] TYPES_ORDER = new String[]{
            "assistent coach", "coach", "player"
    };
    /**
     * Sorts by descending index in TYPES_ORDER: player (2), then coach (1), then assistent coach
     * (0), and any unlisted or null type (-1) last. For example, player against coach gives 1 - 2
     * = -1.
     */
    private static final Comparator<PlayerItemDataProvider> PLAYER_TYPE_COMPARATOR = (t1, t2) -> {
        int p1 = ArrayUtils.indexOf(TYPES_ORDER, t1.playerType);
        int p2 = ArrayUtils.indexOf(TYPES_ORDER, t2.playerType);

        return p2 - p1;
    };

    @SuppressWarnings("unchecked")
    @Override
    public List<ItemDataProvider> getData(TeamPlayersState state, Object... args) {
        Map<String, Object> team = ArrayUtils.isEmpty(args) ? null : ((Map<String, Object>) (args[0]));
        List<ItemDataProvider> data = new ArrayList<>();
        if (team != null) {
            NamesI18nData namesI18nData = CommonDataManager.getInstance().namesI18n();
            I18nData i18nData = CommonDataManager.getInstance().i18n();
            CompsI18nData compsI18nData = CommonDataManager.getInstance().compsI18n();
            CompetitionsInfo competitionsInfo = CommonDataManager.getInstance().competitionsInfo();
            Map<String, Object> spelers = (Map<String, Object>) team.get("spelers");
            Map<String, Object> staff = (Map<String, Object>) team.get("staff");
            // The TreeSet drops duplicate ids and orders them as strings, so each section starts
            // sorted by pid before the stable type sort.
            Collection<String> keys = new TreeSet(spelers == null ? Collections.emptySet() : spelers.keySet());
            keys.addAll(staff == null ? Collections.emptyList() : staff.keySet());

            Map<String, List<PlayerItemDataProvider>> sectionData = new HashMap<>();
            for (String section : SECTIONS) {
                sectionData.put(section, new ArrayList<>());
            }

            if (spelers != null || staff != null) {
                for (String pid : keys) {
                    Map<String, Object> p = spelers == null ? null : (Map<String, Object>) spelers.get(pid);
                    if (p == null) {
                        p = staff == null ? null : (Map<String, Object>) staff.get(pid);
                    }
                    if (p != null) {
                        PlayerItemDataProvider pi = new PlayerItemDataProvider();
                        pi.type = PlayersRecycleAdapter.TYPE_PLAYER;
                        pi.pid = pid;
                        pi.playerType = (String) p.get("type");
                        pi.position = (String) p.get("positie");
                        // Any non-empty type other than "player" is filed under "ST", whatever its
                        // position.
                        if (!StringUtils.isEmpty(pi.playerType) && !"player".equals(pi.playerType)) {
                            pi.position = "ST";
                        }

                        // The section is chosen before position is reset from "positie", so a
                        // coach keeps its real position for display while listed under ST. A
                        // position outside SECTIONS, or null, finds no list, and the member is
                        // left out.
                        List<PlayerItemDataProvider> sectionList = sectionData.get(pi.position);
                        pi.tid = state.tid;
                        pi.playerName = (String) p.get("naam");
                        pi.position = (String) p.get("positie");
                        if (sectionList != null) {
                            sectionList.add(pi);
                        }
                    }
                }
            }

            for (String section : SECTIONS) {
                // Every section gets a header even when empty, because all five lists were created
                // above.
                data.add(new PlayersRecycleAdapter.HeaderItemDataProvider(2, i18nData.translateKey("ST".equals(section) ? "coaches" : section)));
                List<PlayerItemDataProvider> dp = sectionData.get(section);
                if (dp != null) {
                    Collections.sort(dp, PLAYER_TYPE_COMPARATOR);
                    data.addAll(dp);
                }
            }

            Map<String, Map<String, Object>> trophies = (Map<String, Map<String, Object>>) team.get("trophies");
            if (trophies != null) {
                List<Map<String, Object>> trophiesList = new ArrayList<>(trophies.values());
                // Trophies with a larger "order" come first; a pair where either lacks an order
                // compares equal.
                Collections.sort(trophiesList, (t1, t2) -> {
                    try {
                        Number on1 = NumberUtils.safeCast(t1.get("order"), null);
                        Number on2 = NumberUtils.safeCast(t2.get("order"), null);
                        if (on1 != null && on2 != null) {
                            return on2.intValue() - on1.intValue();
                        }
                    } catch (Exception e) {
                    }
                    return 0;
                });
                for (Map<String, Object> trophy : trophiesList) {
                    String cid = (String) trophy.get("cid");
                    Number won = NumberUtils.safeCast(trophy.get("won"), null);
                    String name = competitionsInfo.localizedNameForCid(cid, namesI18nData, compsI18nData);

                    if (won != null) {
                        // For name "Cup" and won 3, the header reads "Cup (3 X)".
                        data.add(new PlayersRecycleAdapter.HeaderItemDataProvider(3, String.format("%s (%s X)", name, won.intValue())));
                    } else {
                        data.add(new PlayersRecycleAdapter.HeaderItemDataProvider(3, name));
                    }
                    Map<String, Map<String, Object>> seasons = (Map<String, Map<String, Object>>) trophy.get("seasons");
                    if (seasons != null) {
                        List<PlayersRecycleAdapter.TropyItemDataProvider> trophyData = new ArrayList<>();
                        for (Map<String, Object> season : seasons.values()) {
                            PlayersRecycleAdapter.TropyItemDataProvider trophyItemDataProvider = new PlayersRecycleAdapter.TropyItemDataProvider(PlayersRecycleAdapter.TYPE_TROPHY);
                            trophyItemDataProvider.cid = cid;
                            trophyItemDataProvider.pos = (String) season.get("p");
                            trophyItemDataProvider.year = (String) season.get("year");
                            trophyItemDataProvider.winner = (String) season.get("w");
                            trophyItemDataProvider.runnerup = (String) season.get("ru");
                            trophyData.add(trophyItemDataProvider);
                        }
                        // Season rows are sorted by year as strings, newest first. A null year on
                        // either side throws inside the comparator, and that pair then compares
                        // equal.
                        Collections.sort(trophyData, (t1, t2) -> {
                            try {
                                return t2.year.compareTo(t1.year);
                            } catch (Exception e) {
                            }
                            return 0;
                        });
                        data.addAll(trophyData);
                    }
                }
            }
        }

        return data;
    }
}
