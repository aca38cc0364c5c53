/*
 * Exercises the competition screens under Robolectric, plus direct checks of the SchemaState and
 * SelectCompetitionState rules behind them. Most tests call startHome, which waits until the
 * pager's current page has loaded. Other screens are reached through toolbar items (menu, open) or
 * the drawer, and their texts are read with the row helpers inherited from AppTest. Tests that
 * change server data call serveCopy and replace before the first activity is built, so the app
 * loads the edited files. A screen started for a result is built from the recorded intent, and its
 * result is handed back by hand.
 */
package nl.renmelix.wk2014_base;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.google.gson.Gson;

import nl.renmelix.AppTest;
import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.adapters.SelectRecycleAdapter;
import nl.renmelix.data.SchemaData;
import nl.renmelix.fragment.NewStandardRecycleFragment;
import nl.renmelix.state.SchemaState;
import nl.renmelix.state.SelectCompetitionState;
import nl.renmelix.utils.ImageLoaderUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Competitions from the home screen: the schedule, picking a competition, standings, statistics,
 * following it with the bell and pull to refresh.
 */
public class CompetitionTest extends AppTest {

    @Test
    public void scheduleOpensAtActiveSessionAndSwitchesPagesAndRounds() {
        SchemaActivity home = startHome();
        ViewPager2 pager = home.findViewById(R.id.pager);
        assertEquals("Intercontinental Cup", home.getSupportActionBar().getTitle().toString());
        // There are three session pages with the active md_2 second, so the pager opens on index 1
        // instead of 0.
        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals("the active session md_2", 1, pager.getCurrentItem());
        assertTrue(rows(page(home)).containsAll(Arrays.asList("Netherlands", "Brazil", "Germany", "Argentina")));

        pager.setCurrentItem(2);
        // Switching pages only starts a load, so the wait checks both the loaded state and a date
        // row that belongs to the third session.
        waitFor("md_3", () -> loaded(page(home)) && rows(page(home)).contains("Tuesday, December 22, 2026"));

        menu(home, R.id.schema_rounds);
        androidx.appcompat.app.AlertDialog rounds = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The rounds menu is an AlertDialog list. Clicking position 1 picks the second round,
        // which has a single session, so the pager shrinks to one page.
        rounds.getListView().performItemClick(null, 1, 1);
        waitFor("the final", () -> pager.getAdapter().getItemCount() == 1 && loaded(page(home)));
        assertTrue(rows(page(home)).contains("Intercontinental Cup - Final"));
    }

    @Test
    public void pickCompetitionFromDrawerAndBySearch() {
        SchemaActivity home = startHome();
        home.getNavigationView().getMenu().performIdentifierAction(R.id.menu_competitions, 0);
        // The drawer item starts the picker for a result with request code 1. That intent is kept
        // to hand the picker's result back later.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        SelectCompetitionActivity select = Robolectric.buildActivity(SelectCompetitionActivity.class, request.intent).setup().get();
        waitFor("competitions", () -> loaded(select.getFragment()));
        assertTrue(rows(select.getFragment()).containsAll(Arrays.asList("Intercontinental Cup", "Intercontinental Women's Cup", "U21 Intercontinental Cup")));

        MenuItem search = select.getToolbar().getMenu().findItem(R.id.select_search);
        search.expandActionView();
        // Expanding search switches the fragment state to search mode and reloads the list, so the
        // wait needs both the flag and a loaded list.
        waitFor("the search level", () -> select.getFragment().state.enableSearch && loaded(select.getFragment()));
        SearchView searchView = (SearchView) search.getActionView();
        searchView.setQuery("zzz", false);
        waitFor("no matches", () -> texts(select.getFragment().getView()).contains("No matches"));
        searchView.setQuery("women", false);
        // The query matches case-insensitively here: women finds only the women's competition,
        // shown as its name row and one more text.
        waitFor("one match", () -> rows(select.getFragment()).equals(Arrays.asList("Intercontinental Women's Cup", "2026 Germany")));
        click(select.getFragment(), "Intercontinental Women's Cup");

        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // Robolectric does not deliver activity results on its own, so receiveResult passes the
        // picker's result intent to the home screen.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        waitFor("the women's schedule", () -> loaded(page(home)) && "Intercontinental Women's Cup".equals(home.getSupportActionBar().getTitle().toString()));
        // The picked competition becomes the first preferred one.
        assertEquals("cid_2", Preferences.getPreferredCompetitions(home).get(0));
    }

    @Test
    public void standingsPerGroupSortedByPosition() {
        SchemaActivity home = startHome();
        StandingsActivity standings = open(home, R.id.schema_standings, StandingsActivity.class);
        waitFor("standings", () -> loaded(standings.getFragment()));
        List<String> rows = rows(standings.getFragment());
        assertEquals("Group A", rows.get(0));
        // Each team row contributes nine texts, and so do the group header rows before them. The
        // four teams, in position order, therefore sit nine apart from index 9.
        assertEquals(Arrays.asList(9, 18, 27, 36), Arrays.asList(rows.indexOf("Netherlands"), rows.indexOf("Brazil"),
                rows.indexOf("Argentina"), rows.indexOf("Germany")));
    }

    @Test
    public void standingsTeamWithoutPositionLast() throws Exception {
        Path data = serveCopy();
        // One team's position is emptied. The assertion expects that team after all numbered
        // teams, with the others kept in position order.
        replace(data.resolve("standings/sid_1.json"), "\"team_id\": \"3\", \"pos\": \"2\"", "\"team_id\": \"3\", \"pos\": \"\"");
        StandingsActivity standings = open(startHome(), R.id.schema_standings, StandingsActivity.class);
        waitFor("standings", () -> loaded(standings.getFragment()));
        List<String> rows = rows(standings.getFragment());
        // Only the four team names are kept from the row texts, so headers and numbers do not
        // affect the order compared.
        assertEquals(Arrays.asList("Netherlands", "Argentina", "Germany", "Brazil"), rows.stream()
                .filter(Arrays.asList("Netherlands", "Brazil", "Argentina", "Germany")::contains).collect(Collectors.toList()));
    }

    @Test
    public void statisticsRowWithoutPositionLast() throws Exception {
        Path data = serveCopy();
        replace(data.resolve("stats/sid_1.json"), "\"Jesse de Wit\", \"c\": \"2\", \"pos\": \"1\"", "\"Jesse de Wit\", \"c\": \"2\", \"pos\": \"3\"");
        // One row moves from position 1 to 3, and another gets the non-numeric position "-", which
        // the expected order puts last.
        replace(data.resolve("stats/sid_1.json"), "\"Thijs Vos\", \"c\": \"1\", \"pos\": \"2\"", "\"Thijs Vos\", \"c\": \"1\", \"pos\": \"-\"");
        StatsActivity stats = open(startHome(), R.id.schema_stats, StatsActivity.class);
        waitFor("goals", () -> loaded(stats.getFragment()));
        // Player rows read as a name followed by the team in brackets. Cutting at the first " ("
        // leaves the names to compare in order.
        assertEquals(Arrays.asList("Leon Hoffmann", "Bruno Lima", "Julián Sosa", "Jesse de Wit", "Thijs Vos"), rows(stats.getFragment())
                .stream().filter(row -> row.contains(" (")).map(row -> row.substring(0, row.indexOf(" ("))).collect(Collectors.toList()));
    }

    /** A logo view given a composite logo and then a single one keeps the single one. */
    @Test
    public void reboundLogoViewKeepsTheNewerLogo() {
        SchemaActivity home = startHome();
        List<Bitmap> composites = new ArrayList<>();
        // The overridden setImageBitmap records every bitmap set on logo. The expected empty list
        // means the loader never calls it on that view: neither a late composite result nor the
        // single logo.
        ImageView logo = new ImageView(home) {
            @Override
            public void setImageBitmap(Bitmap bitmap) {
                composites.add(bitmap);
                super.setImageBitmap(bitmap);
            }
        };
        logo.setLayoutParams(new ViewGroup.LayoutParams(60, 60));
        ImageLoaderUtils.displayImage("flag_nl#flag_br", logo, null);
        ImageLoaderUtils.displayImage("flag_de", logo, null);
        ImageView composite = new ImageView(home);
        // A second view loads the same composite, so its drawable arriving shows the composite has
        // been produced.
        ImageLoaderUtils.displayImage("flag_nl#flag_br", composite, null);
        waitFor("both logos", () -> logo.getDrawable() != null && composite.getDrawable() != null);
        long end = System.currentTimeMillis() + 1000;
        // waitFor serves as a fixed one-second pause. Any late result of the first composite
        // request has time to reach logo before the check.
        waitFor("the first composite's loads", () -> System.currentTimeMillis() > end);
        assertEquals(Arrays.asList(), composites);
    }

    @Test
    public void statisticsPerCategoryPickedInSheet() {
        SchemaActivity home = startHome();
        StatsActivity stats = open(home, R.id.schema_stats, StatsActivity.class);
        waitFor("goals", () -> loaded(stats.getFragment()));
        assertEquals("Goals", stats.getSupportActionBar().getSubtitle().toString());
        // Goals is the default category. Each player row yields its position, the name with team,
        // and the count.
        assertEquals(Arrays.asList("1", "Jesse de Wit (Netherlands)", "2"), rows(stats.getFragment()).subList(0, 3));
        menu(stats, R.id.stats_category);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView categories = find(sheet.getWindow().getDecorView(), RecyclerView.class);
        layout(categories);
        // The sheet's RecyclerView must be laid out before findViewHolderForAdapterPosition can
        // return a row; row 1 switches to assists.
        categories.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor("assists", () -> loaded(stats.getFragment()) && rows(stats.getFragment()).contains("Milan Smit (Netherlands)"));
        assertEquals("Assists", stats.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void bellTogglesFollowedCompetition() {
        // With the notification permission granted, the bell only toggles the subscription. The
        // test further down covers the path without it.
        shadowOf(FootballApplication.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SchemaActivity home = startHome();
        View bell = home.findViewById(R.id.favorite_button);
        // The shown competition cid_1 starts out followed, so the first click removes it and the
        // second adds it back.
        assertTrue(Preferences.containsNotificationCid(home, "cid_1"));
        bell.performClick();
        assertFalse(Preferences.containsNotificationCid(home, "cid_1"));
        bell.performClick();
        assertTrue(Preferences.containsNotificationCid(home, "cid_1"));
    }

    @Test
    public void pullToRefreshShowsNewLiveScore() throws Exception {
        Path dir = serveCopy();
        SchemaActivity home = startHome();
        waitFor("the live score", () -> rows(page(home)).contains("1 - 0"));

        Path live = dir.resolve("live.json");
        String text = new String(Files.readAllBytes(live), "UTF-8");
        // The served copy is edited after the first load, so only a fresh request can show the new
        // score.
        Files.write(live, text.replace("\"s1\": \"1\", \"s2\": \"0\"", "\"s1\": \"2\", \"s2\": \"0\"").getBytes("UTF-8"));
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The refresh is done once the new score shows and the spinner has been turned off.
        waitFor("the new score", () -> rows(page(home)).contains("2 - 0") && !swipe.isRefreshing());
    }

    // ---- rules these screens rest on ----

    @Test
    public void scheduleStatesFollowActiveRoundAndSession() {
        // Gson parses the single-quoted JSON leniently into nested maps. The ko round's active
        // session md_9 is not among its sessions.
        Map doc = new Gson().fromJson("{'active_round': 'ko', 'rounds': {"
                + "'group': {'order': 1, 'active_session': 'md_2', 'sessions': {'md_2': {'order': 2}, 'md_1': {'order': 1}}},"
                + "'ko': {'order': 2, 'active_session': 'md_9', 'sessions': {'qf': {'order': 1}, 'sf': {'order': 2}}},"
                + "'final': {'order': 3}}}", Map.class);
        SchemaData schema = new SchemaData("cid_1", "sid_1", doc);
        List<SchemaState> states = SchemaState.createStates(schema, null);
        // With no round given, the states follow active_round ko, with one state per session
        // sorted by order: qf before sf.
        assertEquals(Arrays.asList("ko", "ko"), Arrays.asList(states.get(0).selectedRound, states.get(1).selectedRound));
        assertEquals(Arrays.asList("qf", "sf"), Arrays.asList(states.get(0).selectedSession, states.get(1).selectedSession));
        // selectedIndex gives the active session's place among the round's ordered sessions: -1
        // for ko, where md_9 is absent; 1 for group, where md_2 has order 2; and 0 for final,
        // which has no sessions.
        assertEquals("active session not in the round", -1, SchemaState.selectedIndex(schema, "ko"));
        assertEquals(1, SchemaState.selectedIndex(schema, "group"));
        assertEquals(0, SchemaState.selectedIndex(schema, "final"));
        // A round without sessions still yields one state, with no session selected.
        List<SchemaState> empty = SchemaState.createStates(schema, "final");
        assertEquals(1, empty.size());
        assertEquals(null, empty.get(0).selectedSession);
        // Removing active_round from the same map is seen through schema, and createStates falls
        // back to the round with the lowest order, group.
        doc.remove("active_round");
        assertEquals("first round without an active one", "group", SchemaState.createStates(schema, null).get(0).selectedRound);
    }

    @Test
    public void recentCompetitionsNeedTwoPicksAndEnoughCompetitions() throws Exception {
        Path dir = serveCopy();
        Path comps = dir.resolve("data/comps_info.json");
        Map<String, Object> info = new Gson().fromJson(new String(Files.readAllBytes(comps), "UTF-8"), Map.class);
        // Three more competitions, cid_4 to cid_6, are added as copies of cid_1 before the app
        // starts, so the root list has enough competitions for a Recent section.
        for (int i = 4; i <= 6; i++) {
            info.put("cid_" + i, info.get("cid_1"));
        }
        Files.write(comps, new Gson().toJson(info).getBytes("UTF-8"));
        SchemaActivity home = startHome();
        SelectCompetitionState root = new SelectCompetitionState("root", "root", "", null, false);
        Preferences.addPreferredCompetition(home, "cid_2");
        // A single preferred pick is not enough for the Recent title.
        assertFalse(String.valueOf(titles(root)).contains("Recent"));
        for (String cid : Arrays.asList("cid_3", "cid_2", "cid_1", "cid_4", "cid_5", "cid_6")) {
            Preferences.addPreferredCompetition(home, cid);
        }
        // The list is most recent first, has no duplicates and holds at most five. Trace: [2],
        // [3,2], [2,3], [1,2,3], [4,1,2,3], [5,4,1,2,3], then cid_6 pushes out the least recent,
        // cid_3.
        assertEquals(Arrays.asList("cid_6", "cid_5", "cid_4", "cid_1", "cid_2"), Preferences.getPreferredCompetitions(home));
        List<ItemDataProvider> rows = SelectCompetitionState.contentProvider.getData(root);
        // The root rows start with the Recent title followed by the five picks in that order, so
        // index 1 is cid_6 and index 5 is cid_2.
        assertEquals("Recent", ((SelectRecycleAdapter.TitleItemDataProvider) rows.get(0)).title);
        assertEquals("cid_6", ((SelectRecycleAdapter.CompetitionItemDataProvider) rows.get(1)).cid);
        assertEquals("cid_2", ((SelectRecycleAdapter.CompetitionItemDataProvider) rows.get(5)).cid);
    }

    private static List<String> titles(SelectCompetitionState state) {
        List<String> titles = new java.util.ArrayList<>();
        // Builds the rows the shared content provider gives for that state and keeps only the
        // section titles.
        for (ItemDataProvider row : SelectCompetitionState.contentProvider.getData(state)) {
            if (row instanceof SelectRecycleAdapter.TitleItemDataProvider) {
                titles.add(((SelectRecycleAdapter.TitleItemDataProvider) row).title);
            }
        }
        return titles;
    }

    @Test
    public void bellWithoutPermissionAsksAndDenialClearsSubscriptions() {
        SchemaActivity home = startHome();
        View bell = home.findViewById(R.id.favorite_button);
        // With the competition unfollowed and no permission granted, a bell click subscribes first
        // and then requests POST_NOTIFICATIONS.
        Preferences.removeNotificationCid(home, "cid_1");
        bell.performClick();
        assertTrue("added before asking", Preferences.containsNotificationCid(home, "cid_1"));
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        // Robolectric does not answer permission requests, so the denial is delivered by calling
        // onRequestPermissionsResult directly. The app then drops every competition subscription.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(Preferences.getNotificationCids(home).isEmpty());
    }

    // ---- helpers ----

    private static SchemaActivity startHome() {
        SchemaActivity home = Robolectric.buildActivity(SchemaActivity.class).setup().get();
        waitFor("the schedule", () -> loaded(page(home)));
        return home;
    }

    private static <A extends Activity> A open(Activity from, int menuId, Class<A> cls) {
        menu(from, menuId);
        // The menu action only records the start, so the intent is checked against cls and the
        // screen is built from it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void menu(Activity activity, int id) {
        // Only a BaseActivity toolbar item that is visible counts. onOptionsItemSelected is called
        // directly instead of tapping the toolbar.
        MenuItem item = ((nl.renmelix.activity.BaseActivity) activity).getToolbar().getMenu().findItem(id);
        assertTrue(item.isVisible());
        activity.onOptionsItemSelected(item);
    }

    private static NewStandardRecycleFragment<?, ?> page(SchemaActivity home) {
        ViewPager2 pager = home.findViewById(R.id.pager);
        if (pager.getAdapter().getItemCount() == 0) {
            return null;
        }
        // ViewPager2's FragmentStateAdapter tags each page fragment with f followed by its item
        // id, so the current page is found by that tag.
        Fragment fragment = home.getSupportFragmentManager().findFragmentByTag("f" + pager.getAdapter().getItemId(pager.getCurrentItem()));
        return (NewStandardRecycleFragment<?, ?>) fragment;
    }

    /**
     * Depth-first search, the root included, returning the first view of the given class, or null.
     */
    private static <V> V find(View view, Class<V> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
