/*
 * Walks the match screens under Robolectric: from a schedule page a test taps a row, checks the
 * started intent and builds the match detail pager, whose first four rows are first team, score,
 * second team and status. The commentary tests open the live match's detail, tap its commentary
 * row and inspect the WebView's loaded page and evaluated script. The live update test rewrites
 * live.json in the directory from serveCopy and expects both the commentary header and the detail
 * opened earlier to follow. The player tests reach a player's page through the teams tab or
 * directly by intent, and the data test calls MatchItemDataProvider.contentProvider on hand-built
 * items. The field detail is shared state: openCommentary sets it and the live update test reads
 * it afterwards.
 */
package nl.renmelix.wk2014_base;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;


import nl.renmelix.AppTest;
import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.adapters.MatchDetailRecycleAdapter;
import nl.renmelix.adapters.MatchItemDataProvider;
import nl.renmelix.state.PlayerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Matches: the match detail pager from the schedule, the live commentary and the player detail.
 */
public class MatchTest extends AppTest {

    @Test
    public void finishedAndLiveMatchFromScheduleThenSwipe() {
        SchemaActivity home = Robolectric.buildActivity(SchemaActivity.class).setup().get();
        ViewPager2 schedule = home.findViewById(R.id.pager);
        waitFor("the schedule", () -> loaded(page(home, schedule)));
        // Page 0 is the first match day; setting it and waiting again makes sure its own rows are
        // searched, not those of the page shown at start.
        schedule.setCurrentItem(0);
        waitFor("md_1", () -> loaded(page(home, schedule)));
        // Tapping the row with this team starts the detail screen, which the helper builds from
        // the started intent.
        MatchRecycleActivity detail = openMatch(home, page(home, schedule), "Netherlands");
        ViewPager2 pager = detail.findViewById(R.id.pager);
        waitFor("the detail", () -> loaded(page(detail, pager)));
        assertEquals(Arrays.asList("Netherlands", "2 - 1", "Germany", "FT"), rows(page(detail, pager)).subList(0, 4));
        click(page(detail, pager), "Events");
        waitFor("events", () -> rows(page(detail, pager)).contains("Jesse de Wit"));
        // The right-side toggle switches the event list to the second team, so the first team's
        // scorer must disappear.
        page(detail, pager).getView().findViewById(R.id.side_right).performClick();
        waitFor("the other side", () -> rows(page(detail, pager)).contains("Leon Hoffmann"));
        assertFalse(rows(page(detail, pager)).contains("Jesse de Wit"));
        // Swiping the detail pager moves to the schedule's next match; the action bar title then
        // shows that match's date.
        pager.setCurrentItem(1);
        waitFor("the next match", () -> loaded(page(detail, pager)));
        assertEquals(Arrays.asList("Brazil", "1 - 1", "Argentina", "FT"), rows(page(detail, pager)).subList(0, 4));
        assertEquals("Sunday, December 13, 2026", detail.getSupportActionBar().getTitle().toString());

        schedule.setCurrentItem(1);
        // The second match day shows the score from the live feed, so the wait covers both the
        // page and that score.
        waitFor("md_2 with the live score", () -> loaded(page(home, schedule)) && rows(page(home, schedule)).contains("1 - 0"));
        MatchRecycleActivity live = openMatch(home, page(home, schedule), "Brazil");
        ViewPager2 livePager = live.findViewById(R.id.pager);
        waitFor("the live detail", () -> loaded(page(live, livePager)));
        // The live detail's status row holds the running minute instead of FT.
        assertEquals(Arrays.asList("Netherlands", "1 - 0", "Brazil", "67'"), rows(page(live, livePager)).subList(0, 4));
    }

    @Test
    public void commentaryLoadsPageAndRefreshCallsItsScript() throws Exception {
        CommentaryActivity commentary = openCommentary();
        WebView web = commentary.findViewById(R.id.webview);
        // Robolectric's WebView shadow records the last URL passed to loadUrl.
        String url = shadowOf(web).getLastLoadedUrl();
        // The page URL is the configured commentary address followed by language, match id and
        // platform parameters.
        assertTrue(url.startsWith(commentary.getString(R.string.comm_url) + "?lang=en&mid=mid_103&os=Android"));
        // Fetches the loaded page itself to confirm it defines the refresh() function that the
        // toolbar refresh calls.
        assertTrue(new String(readAll(new URL(url).openStream()), "UTF-8").contains("function refresh()"));
        // Header order is score 1, delimiter, minute, score 2.
        assertEquals(Arrays.asList("1", "-", "67'", "0"), header(commentary));
        menu(commentary, R.id.refresh);
        // Refresh runs the page's own script through evaluateJavascript.
        assertEquals("refresh();", shadowOf(web).getLastEvaluatedJavascript());
    }

    /** A Dutch user: the teams tab starts with the Netherlands. */
    @Test
    @Config(qualifiers = "nl-rNL")
    public void playerFromSquadShowsDetails() {
        SchemaActivity home = Robolectric.buildActivity(SchemaActivity.class).setup().get();
        // The selected team is null until the common data has loaded, so the teams tab is only
        // tapped after that.
        waitFor("the common data", () -> FootballApplication.getApplication().getSelectedTeam() != null);
        home.getBottomNavigationView().findViewById(R.id.action_teams).performClick();
        TeamActivity team = Robolectric.buildActivity(TeamActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ViewPager2 pager = team.findViewById(R.id.pager);
        waitFor("the matches", () -> loaded(page(team, pager)));
        // Page 1 of the team pager is the squad.
        pager.setCurrentItem(1);
        waitFor("the squad", () -> loaded(page(team, pager)));
        click(page(team, pager), "Daan Visser");
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(team).getNextStartedActivity()).setup().get();
        View details = player.findViewById(R.id.playerdetails);
        waitFor("the player", () -> details.isShown());
        // Labels stay English while the birth date's month is written for this test's Dutch
        // locale.
        assertEquals(Arrays.asList("Daan Pieter Visser", "Club", "FC Polder", "Date of birth", "14 februari 1997",
                "Place of birth", "Utrecht, Netherlands", "Position", "Goalkeepers"), texts(details).subList(0, 9));
    }

    @Test
    public void playerWithoutFileShowsErrorAndNoDetails() {
        // No player data exists for this id, so loading fails.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, PlayerActivity.newIntent(
                FootballApplication.getContext(), new PlayerState("pid_204", "Leon Hoffmann", 0))).setup().get();
        // The error shows in the window while the details view stays hidden; the title still comes
        // from the name in PlayerState.
        waitFor("the error", () -> texts(player.getWindow().getDecorView()).contains("Network error"));
        assertFalse(player.findViewById(R.id.playerdetails).isShown());
        assertEquals("Leon Hoffmann", player.getSupportActionBar().getTitle().toString());
    }

    // ---- rules these screens rest on ----

    /** The match ends in the live feed: the commentary's refresh brings it to its header and to the detail page. */
    @Test
    public void liveUpdateReachesDetailAndCommentary() throws Exception {
        // The directory is taken before any screen opens; its live.json is edited below.
        Path dir = serveCopy();
        CommentaryActivity commentary = openCommentary();
        Path live = dir.resolve("live.json");
        // Gson reads the file into nested maps: the top map's games entry maps each match id to
        // its fields.
        Map<String, Map<String, Map<String, Object>>> feed = new Gson().fromJson(new String(Files.readAllBytes(live), "UTF-8"), Map.class);
        Map<String, Object> game = feed.get("games").get("mid_103");
        game.put("s1", "2");
        game.put("live", false);
        // Ending the match takes three changes: the score, the live flag off and ws set to FT,
        // which the header then shows in place of the minute.
        game.put("ws", "FT");
        Files.write(live, new Gson().toJson(feed).getBytes("UTF-8"));
        // Only the commentary's refresh is triggered; the detail opened by openCommentary must
        // update as well.
        menu(commentary, R.id.refresh);
        waitFor("the final score", () -> header(commentary).equals(Arrays.asList("2", "-", "FT", "0")));
        // detail is the field set by openCommentary, so this test depends on that helper having
        // run first.
        waitFor("the detail", () -> rows(page(detail, detail.findViewById(R.id.pager))).subList(0, 4)
                .equals(Arrays.asList("Netherlands", "2 - 0", "Brazil", "FT")));
    }

    /** Detail rows: live values over the schedule's, placeholder teams of the final, a match no data knows. */
    @Test
    public void detailRowsMergeLiveOverScheduleAndNamePlaceholders() {
        SchemaActivity home = Robolectric.buildActivity(SchemaActivity.class).setup().get();
        ViewPager2 schedule = home.findViewById(R.id.pager);
        // Waits for the live score so live data has loaded before the providers are asked.
        waitFor("the schedule with the live score", () -> loaded(page(home, schedule)) && rows(page(home, schedule)).contains("1 - 0"));
        // A bare item for the live match with no scores set; only the match id and sid are filled
        // in.
        MatchItemDataProvider live = match("mid_103");
        // getData returns the detail rows for the match: the main row first, event lines after.
        List<ItemDataProvider> rows = MatchItemDataProvider.contentProvider.getData(live);
        MatchItemDataProvider main = (MatchItemDataProvider) rows.get(0);
        // Scores and minute come from the live feed, the venue from the schedule.
        assertEquals(Arrays.asList("1", "0", "67'", "Eindhoven"), Arrays.asList(main.score1, main.score2, main.minuteInfo, main.venue));
        assertTrue(main.live);
        // getData builds a new main row and leaves the passed item's score unset.
        assertEquals("the list's item stays as it was", null, live.score1);
        // Row 4 is the first event line: minute, player and event type.
        MatchDetailRecycleAdapter.LineItemDataProvider event = (MatchDetailRecycleAdapter.LineItemDataProvider) rows.get(4);
        assertEquals(Arrays.asList("41'", "Jesse de Wit", "Goal"), Arrays.asList(event.left, event.text, event.right));
        // updateLiveMatch, unlike getData, writes the live values into the given item.
        MatchItemDataProvider.contentProvider.updateLiveMatch(live);
        assertEquals("1", live.score1);

        MatchItemDataProvider placeholders = (MatchItemDataProvider) MatchItemDataProvider.contentProvider.getData(match("mid_107")).get(0);
        // A final whose teams are not yet known names them by their qualifying place.
        assertEquals(Arrays.asList("Winner group A", "Runner-up group A"), Arrays.asList(placeholders.t1_name, placeholders.t2_name));
        MatchItemDataProvider unknown = match("mid_999");
        MatchItemDataProvider.contentProvider.updateLiveMatch(unknown);
        // An unknown match id fails neither call, and getData still returns 3 rows.
        assertEquals(3, MatchItemDataProvider.contentProvider.getData(unknown).size());
    }

    // ---- helpers ----

    private MatchRecycleActivity detail;

    /** The live match of the home schedule's page (md_2), then its commentary row. */
    private CommentaryActivity openCommentary() {
        SchemaActivity home = Robolectric.buildActivity(SchemaActivity.class).setup().get();
        ViewPager2 schedule = home.findViewById(R.id.pager);
        waitFor("the schedule", () -> loaded(page(home, schedule)));
        // On this page the live match is found by the team name Brazil.
        detail = openMatch(home, page(home, schedule), "Brazil");
        ViewPager2 pager = detail.findViewById(R.id.pager);
        waitFor("the detail", () -> loaded(page(detail, pager)));
        click(page(detail, pager), "Commentary");
        Intent intent = shadowOf(detail).getNextStartedActivity();
        // The detail's commentary row starts CommentaryActivity, which is built from that intent.
        return Robolectric.buildActivity(CommentaryActivity.class, intent).setup().get();
    }

    /** Score 1, delimiter, status (minute or ws) and score 2 of the commentary header. */
    private static List<String> header(CommentaryActivity commentary) {
        // The four header views share stand1's parent, so its texts come in layout order.
        return texts((View) commentary.findViewById(R.id.stand1).getParent());
    }

    private static void menu(nl.renmelix.activity.BaseActivity activity, int id) {
        // Goes through the toolbar's own menu so the item is the one the screen shows.
        activity.onOptionsItemSelected(activity.getToolbar().getMenu().findItem(id));
    }

    private static byte[] readAll(InputStream in) throws Exception {
        // Try-with-resources closes the stream even when reading fails.
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private static MatchItemDataProvider match(String mid) {
        // Only the match id and sid are set; every score field stays null.
        MatchItemDataProvider item = new MatchItemDataProvider(2);
        item.matchId = mid;
        item.sid = "sid_1";
        return item;
    }

    private static MatchRecycleActivity openMatch(android.app.Activity from, Fragment list, String text) {
        click(list, text);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails fast when the tap started something other than the detail screen.
        assertEquals(MatchRecycleActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MatchRecycleActivity.class, intent).setup().get();
    }

    private static Fragment page(androidx.fragment.app.FragmentActivity activity, ViewPager2 pager) {
        // An empty pager has no current item to look up, so null is returned until pages exist.
        if (pager.getAdapter().getItemCount() == 0) {
            return null;
        }
        // Same "f" plus item id tag that FragmentStateAdapter gives its page fragments.
        return activity.getSupportFragmentManager().findFragmentByTag("f" + pager.getAdapter().getItemId(pager.getCurrentItem()));
    }
}
