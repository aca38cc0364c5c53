package nl.renmelix.wk2014_base;

import android.Manifest;
import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

import nl.renmelix.AppTest;
import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.adapters.PlayerItemDataProvider;
import nl.renmelix.adapters.PlayersRecycleAdapter;
import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.TeamsInfo;
import nl.renmelix.state.TeamPlayersState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Teams for a Dutch user: the teams tab, picking a team, following it with the bell.
 */
@Config(qualifiers = "nl-rNL")
public class TeamTest extends AppTest {

    @Test
    public void teamsTabShowsStartTeamMatchesSquadAndSeason() {
        TeamActivity team = teamsTab();
        assertEquals("Netherlands", team.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("Matches", "Squad", "ICC 2026"), tabs(team));
        assertTrue(rows(page(team, 0)).containsAll(Arrays.asList("Germany", "Brazil", "Argentina")));
        ViewPager2 pager = team.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        waitFor("the squad", () -> loaded(page(team, 1)));
        List<String> squad = rows(page(team, 1));
        assertEquals(Arrays.asList("Coaches", "Ruud Hendriks"), squad.subList(0, 2));
        assertTrue(squad.containsAll(Arrays.asList("Intercontinental Cup (2 X)", "2022", "Netherlands - Brazil")));
        click(page(team, 1), "Milan Smit");
        assertEquals(PlayerActivity.class.getName(), shadowOf(team).getNextStartedActivity().getComponent().getClassName());
        pager.setCurrentItem(2);
        waitFor("the season", () -> loaded(page(team, 2)));
        assertEquals(rows(page(team, 0)), rows(page(team, 2)));
    }

    @Test
    public void pickTeamOfAnotherCountryFromDrawer() {
        TeamActivity team = teamsTab();
        team.navigationItemSelected(team.getNavigationView().getMenu().findItem(R.id.menu_teams));
        ShadowActivity.IntentForResult request = shadowOf(team).getNextStartedActivityForResult();
        SelectTeamActivity select = Robolectric.buildActivity(SelectTeamActivity.class, request.intent).setup().get();
        waitFor("the groups", () -> loaded(select.getFragment()));

        MenuItem search = select.getToolbar().getMenu().findItem(R.id.select_search);
        search.expandActionView();
        waitFor("the search level", () -> select.getFragment().state.enableSearch && loaded(select.getFragment()));
        ((SearchView) search.getActionView()).setQuery("zzz", false);
        waitFor("no matches", () -> texts(select.getFragment().getView()).contains("No matches"));
        search.collapseActionView();
        waitFor("the groups again", () -> !select.getFragment().state.enableSearch && loaded(select.getFragment()));

        click(select.getFragment(), "Men");
        waitFor("the men's teams", () -> loaded(select.getFragment()) && rows(select.getFragment()).contains("Brazil"));
        click(select.getFragment(), "Brazil");
        assertTrue(select.isFinishing());
        shadowOf(team).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        waitFor("Brazil's matches", () -> loaded(page(team, 0)));
        assertEquals("Brazil", team.getSupportActionBar().getTitle().toString());
        ((ViewPager2) team.findViewById(R.id.pager)).setCurrentItem(1);
        waitFor("Brazil's squad", () -> loaded(page(team, 1)) && rows(page(team, 1)).contains("Thiago Alves"));
    }

    @Test
    public void bellFollowsTeamAndNotificationListShowsIt() {
        shadowOf(FootballApplication.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        TeamActivity team = teamsTab();
        assertFalse(Preferences.containsFavoriteTeam(team, "tid_1"));
        team.findViewById(R.id.favorite_button).performClick();
        assertEquals(Arrays.asList("1"), Preferences.getNotificationTids(team));
        team.navigationItemSelected(team.getNavigationView().getMenu().findItem(R.id.menu_notifications));
        NotificationsActivity notifications = Robolectric.buildActivity(NotificationsActivity.class, shadowOf(team).getNextStartedActivity()).setup().get();
        waitFor("the subscriptions", () -> loaded(notifications.getFragment()));
        assertTrue(rows(notifications.getFragment()).contains("Netherlands"));
    }

    // ---- rules these screens rest on ----

    @Test
    @Config(qualifiers = "en-rUS")
    public void noTeamOfTheUsersCountryShowsEmptyViewThatOpensThePicker() {
        SchemaActivity home = Robolectric.buildActivity(SchemaActivity.class).setup().get();
        waitFor("the teams", () -> CommonDataManager.getInstance().teamsInfo().teamByTid("tid_1") != null);
        TeamActivity team = Robolectric.buildActivity(TeamActivity.class).setup().get();
        View empty = team.findViewById(android.R.id.empty);
        assertTrue(empty.isShown());
        assertTrue(texts(empty).contains("No teams"));
        assertEquals(View.GONE, team.findViewById(R.id.favorite_button).getVisibility());
        empty.performClick();
        assertEquals(4, shadowOf(team).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void seasonOfNoKnownCompetitionIsLeftOutAndCacheKeepsIt() throws Exception {
        replace(serveCopy().resolve("data/teams_seasons.json"), "\"tid_1\": [\"sid_1\"]", "\"tid_1\": [\"sid_9\", \"sid_1\"]");
        TeamActivity team = teamsTab();
        assertEquals(Arrays.asList("Matches", "Squad", "ICC 2026"), tabs(team));
        assertEquals(Arrays.asList("sid_9", "sid_1"), CommonDataManager.getInstance().teamsSeasonsInfo().sidsByTid("tid_1"));
    }

    @Test
    public void filterTidsKeepsActiveTeamsOfTheIncludedSorts() throws Exception {
        String json = "{'tid_1': {'type': 'n', 'team_type': 'm', 'active': true}, 'tid_2': {'type': 'n', 'team_type': 'w'},"
                + " 'tid_3': {'type': 'n', 'team_type': 'm', 'active': false}, 'tid_4': {'type': 'n', 'team_type': 'y', 'division': 'U21'},"
                + " 'tid_5': {'type': 'c', 'team_type': 'm'}, 'tid_6': {'type': 'n'}}";
        Files.write(new File(FootballApplication.getContext().getFilesDir(), "teams_test.json").toPath(), json.getBytes("UTF-8"));
        TeamsInfo info = new TeamsInfo("teams_test");
        List<String> all = Arrays.asList("tid_1", "tid_9", "tid_2", "tid_3", "tid_4", "tid_5", "tid_6", "tid_1");
        List<String> tids = new ArrayList<>(all);
        info.filterTids(tids, false, true, false, false);
        assertEquals(Arrays.asList("tid_1", "tid_5", "tid_1"), tids);
        tids = new ArrayList<>(all);
        info.filterTids(tids, true, true, true, true);
        assertEquals(Arrays.asList("tid_1", "tid_2", "tid_4", "tid_1"), tids);
    }

    @Test
    public void squadRowsBySectionStaffByRoleAndTrophiesNewestFirst() {
        Map team = new Gson().fromJson("{'spelers': {'pid_3': {'type': 'player', 'positie': 'MF', 'naam': 'C'},"
                + " 'pid_1': {'type': 'player', 'positie': 'GK', 'naam': 'A'}, 'pid_2': {'type': 'player', 'naam': 'B'}},"
                + " 'staff': {'pid_7': {'type': 'physio', 'positie': 'ST', 'naam': 'Phys'}, 'pid_8': {'type': 'assistent coach', 'naam': 'Asst'},"
                + " 'pid_9': {'type': 'coach', 'positie': 'ST', 'naam': 'Coach'}},"
                + " 'trophies': {'a': {'cid': 'cid_2', 'order': '1', 'seasons': {'1': {'year': '2010'}, '2': {'year': '2018'}}},"
                + " 'b': {'cid': 'cid_1', 'won': 3, 'order': '2', 'seasons': {'1': {'year': '2014'}}}}}", Map.class);
        List<String> rows = new ArrayList<>();
        for (ItemDataProvider row : TeamPlayersState.contentProvider.getData(new TeamPlayersState("tid_1", 1), team)) {
            rows.add(row instanceof PlayerItemDataProvider ? ((PlayerItemDataProvider) row).playerName
                    : row instanceof PlayersRecycleAdapter.TropyItemDataProvider ? ((PlayersRecycleAdapter.TropyItemDataProvider) row).year
                    : "[" + ((PlayersRecycleAdapter.HeaderItemDataProvider) row).title + "]");
        }
        assertEquals(Arrays.asList("[coaches]", "Coach", "Asst", "Phys", "[GK]", "A", "[DF]", "[MF]", "C", "[FW]",
                "[cid_1 (3 X)]", "2014", "[cid_2]", "2018", "2010"), rows);
        assertTrue(TeamPlayersState.contentProvider.getData(new TeamPlayersState("tid_1", 1)).isEmpty());
    }

    // ---- helpers ----

    private static TeamActivity teamsTab() {
        SchemaActivity home = Robolectric.buildActivity(SchemaActivity.class).setup().get();
        waitFor("the common data", () -> FootballApplication.getApplication().getSelectedTeam() != null);
        home.getBottomNavigationView().findViewById(R.id.action_teams).performClick();
        TeamActivity team = Robolectric.buildActivity(TeamActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor("the matches", () -> loaded(page(team, 0)));
        return team;
    }

    private static Fragment page(TeamActivity team, int position) {
        ViewPager2 pager = team.findViewById(R.id.pager);
        return team.getSupportFragmentManager().findFragmentByTag("f" + pager.getAdapter().getItemId(position));
    }
}
