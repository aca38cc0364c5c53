/*
 * Drives the live screens end to end under Robolectric: each test opens the home schedule, waits
 * for the live badge, taps the live tab and checks the pager's tab titles, the current page's rows
 * and the badge count. The directory returned by serveCopy is edited in place (its live.json), so
 * a later fetch sees new scores or no live games. The application's private scheduler fields are
 * read by reflection so the 60 s refresh can be run at once instead of waited for. The last test
 * checks the data and preference rules behind these screens, and that the refresh stops in the
 * background and restarts once in front.
 */
package nl.renmelix.wk2014_base;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.badge.BadgeDrawable;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import nl.renmelix.AppTest;
import nl.renmelix.data.LiveResultData;
import nl.renmelix.fragment.LiveRecycleFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live tab, its badge and the 60 s live refresh; choosing the live competitions. */
public class LiveTest extends AppTest {

    @Test
    public void liveTabShowsLiveMatchesAndScheduledRefreshShowsNewScore() throws Exception {
        // The returned directory holds the live.json that later steps rewrite; it is taken before
        // the first activity is built.
        Path data = serveCopy();
        LiveActivity live = openLiveTab(Robolectric.buildActivity(SchemaActivity.class).setup().get());
        // The first tab is the matches overview, then one tab per chosen live competition in
        // preference order, each titled abbreviation plus subtitle.
        assertEquals(Arrays.asList("Matches", "ICC Men", "ICC Women Women", "ICC U21 U21"), titles(live));
        List<String> rows = rows(page(live));
        // Rows of every chosen competition share the first page: two live scores with their
        // minutes and a game marked FT.
        assertTrue(rows.containsAll(Arrays.asList("1 - 0", "67'", "0 - 0", "12'", "Netherlands U21", "FT")));
        // The badge counts only games flagged live, so the two running games count and the FT game
        // does not.
        assertEquals("the live games of the chosen competitions", 2, badge(live));

        // Raises the first live score from 1 - 0 to 2 - 0 in the data file, for the next live
        // fetch to pick up.
        replace(data.resolve("live.json"), "\"s1\": \"1\", \"s2\": \"0\"", "\"s1\": \"2\", \"s2\": \"0\"");
        // the tick that the scheduler runs 60 s after the last live fetch
        ScheduledThreadPoolExecutor scheduler = field(FootballApplication.getApplication(), "mScheduledExecutorService");
        ScheduledFuture<?> tick = field(FootballApplication.getApplication(), "scheduledFuture");
        // getDelay truncates to whole seconds, so a tick scheduled at the interval reports at most
        // the interval itself.
        assertTrue(tick.getDelay(TimeUnit.SECONDS) <= FootballApplication.SCHEDULER_REFRESH_INTERVAL);
        // Taking the task out of the queue first keeps the executor's own thread from also running
        // it while the test runs it on this thread.
        scheduler.getQueue().remove(tick);
        ((Runnable) tick).run();
        // The page rebinds asynchronously, so the new score is polled for rather than asserted at
        // once.
        waitFor("the new score", () -> rows(page(live)).contains("2 - 0"));
        assertFalse(rows(page(live)).contains("1 - 0"));
        // A periodic task of ScheduledThreadPoolExecutor puts itself back in the queue after a
        // run, so finding the same future there shows the refresh keeps repeating.
        assertTrue("scheduled again", scheduler.getQueue().contains(tick));
    }

    @Test
    public void chosenLiveCompetitionsMakeThePagesAndNoLiveMatchNoBadge() throws Exception {
        Path data = serveCopy();
        LiveActivity live = openLiveTab(Robolectric.buildActivity(SchemaActivity.class).setup().get());
        ((ViewPager2) live.findViewById(R.id.pager)).setCurrentItem(2, false);
        assertEquals("cid_2", FootballApplication.getApplication().getSelectedArea());

        // The toolbar item opens the competition chooser for a result with request code 2.
        live.onOptionsItemSelected(shadowOf(live).getOptionsMenu().findItem(R.id.menu_select_live));
        ShadowActivity.IntentForResult request = shadowOf(live).getNextStartedActivityForResult();
        assertEquals(2, request.requestCode);
        SelectLiveCompetitionActivity select = Robolectric.buildActivity(SelectLiveCompetitionActivity.class, request.intent).setup().get();
        waitFor("the live competitions", () -> select.getFragment().getAdapter() != null && select.getFragment().getAdapter().getItemCount() > 0);
        // Tapping the women's cup deselects it; the back press then finishes the chooser with its
        // result, which is handed to the live screen as Android would.
        click(select.getFragment(), "Intercontinental Women's Cup");
        select.onBackPressed();
        assertTrue(select.isFinishing());
        shadowOf(live).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        // Only the remaining competitions stay preferred, in their earlier order.
        assertEquals(Arrays.asList("cid_1", "cid_3"), Preferences.getPreferredLiveCompetitions(live));
        assertEquals(Arrays.asList("Matches", "ICC Men", "ICC U21 U21"), titles(live));
        // The shown page belonged to the removed competition, so the pager falls back to the first
        // page.
        assertEquals("the page shown is gone: the first", 0, ((ViewPager2) live.findViewById(R.id.pager)).getCurrentItem());
        // The women's game is recognised by its 12' minute; the wait needs both a loaded page and
        // that row gone.
        waitFor("no women's games", () -> loaded(page(live)) && !rows(page(live)).contains("12'"));
        assertTrue(rows(page(live)).containsAll(Arrays.asList("1 - 0", "67'")));
        // One live game remains among the chosen competitions.
        assertEquals(1, badge(live));

        // Marks the games as not live in the data; the manual refresh from the toolbar must then
        // hide the badge, which badge() reports as 0.
        replace(data.resolve("live.json"), "\"live\": true", "\"live\": false");
        live.onOptionsItemSelected(shadowOf(live).getOptionsMenu().findItem(R.id.refresh));
        waitFor("no badge", () -> badge(live) == 0);
    }

    // ---- rules these screens rest on ----

    @Test
    public void liveGamesOfCidsPreferredListAndSchedulerInBackground() throws Exception {
        // Gson's lenient parsing accepts the single-quoted JSON; m2 is explicitly not live and m3
        // has no live flag at all.
        Map games = new Gson().fromJson("{'m1': {'cid': 'cid_1', 'live': true}, 'm2': {'cid': 'cid_1', 'live': false},"
                + "'m3': {'cid': 'cid_1'}, 'm4': {'cid': 'cid_2', 'live': true}, 'm5': {'cid': 'cid_3', 'live': true}}", Map.class);
        LiveResultData result = new LiveResultData(games);
        // Live keys come out in the games' order, not in the order of the cids asked for, and
        // leave out m2, m3 and the cid_3 game that was not asked for.
        assertEquals(Arrays.asList("m1", "m4"), result.liveGameKeysForCids(Arrays.asList("cid_2", "cid_1")));
        // Without the live filter every game of the cid is returned, whatever its flag.
        assertEquals(Arrays.asList("m1", "m2", "m3"), result.gameKeysForCids(Arrays.asList("cid_1")));

        FootballApplication app = FootballApplication.getApplication();
        // The stored preference drops the repeated cid_2 and keeps first-seen order.
        Preferences.setPreferredLiveCompetitions(app, Arrays.asList("cid_2", "cid_1", "cid_2"));
        assertEquals(Arrays.asList("cid_2", "cid_1"), Preferences.getPreferredLiveCompetitions(app));

        ActivityController<SchemaActivity> home = Robolectric.buildActivity(SchemaActivity.class).setup();
        // The field stays null until the home screen schedules the live refresh, so it is polled
        // until set.
        waitFor("the live refresh scheduled", () -> field(app, "scheduledFuture") != null);
        ScheduledFuture<?> tick = field(app, "scheduledFuture");
        // Sending the home screen to the background must cancel the pending tick; the looper is
        // idled so posted lifecycle work runs before the check.
        home.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("stopped in the background", tick.isCancelled());
        home.start().resume();
        // Back in front a new future replaces the cancelled one; the count below proves only one
        // uncancelled task is queued, so resuming does not stack refreshes.
        waitFor("scheduled again in front", () -> field(app, "scheduledFuture") != tick);
        assertEquals(1, ((ScheduledThreadPoolExecutor) field(app, "mScheduledExecutorService")).getQueue().stream().filter(f -> !((ScheduledFuture<?>) f).isCancelled()).count());

        // a live notification's tap on the open live tab keeps the page shown
        LiveActivity live = openLiveTab(home.get());
        ((ViewPager2) live.findViewById(R.id.pager)).setCurrentItem(1, false);
        // These flags make the tap reach the already open live screen through onNewIntent rather
        // than a new instance.
        Intent tap = new Intent(app, LiveActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        live.onNewIntent(tap);
        // Tabs follow the preference order set above, cid_2 before cid_1.
        assertEquals(Arrays.asList("Matches", "ICC Women Women", "ICC Men"), titles(live));
        assertEquals(1, ((ViewPager2) live.findViewById(R.id.pager)).getCurrentItem());
        // A fresh instance opened by the same tap also starts at page 1, so the last shown page
        // outlives the activity instance.
        LiveActivity again = Robolectric.buildActivity(LiveActivity.class, tap).setup().get();
        assertEquals("the page last shown", 1, ((ViewPager2) again.findViewById(R.id.pager)).getCurrentItem());
    }

    // ---- helpers ----

    @SuppressWarnings("unchecked")
    private static <T> T field(Object object, String name) {
        // getDeclaredField sees only fields declared by the runtime class itself, not inherited
        // ones; reflection errors become an unchecked exception so lambdas can call this helper.
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A tap on the live tab of the screen's bottom navigation, once the live badge is up. */
    private static LiveActivity openLiveTab(Activity from) {
        // Waiting for the badge first means live games have been counted before the tab is tapped.
        waitFor("the live badge", () -> badge(from) > 0);
        from.findViewById(R.id.action_live).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks that the tap targets the live screen before building it from the recorded intent.
        assertEquals(LiveActivity.class.getName(), intent.getComponent().getClassName());
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        waitFor("the live page", () -> loaded(page(live)));
        return live;
    }

    /** The number on the live tab's badge, 0 without a visible badge. */
    private static int badge(Activity activity) {
        BadgeDrawable badge = ((nl.renmelix.activity.BaseActivity) activity).getBottomNavigationView().getBadge(R.id.action_live);
        // A badge that is not visible counts as 0 whatever number it holds.
        return badge == null || !badge.isVisible() ? 0 : badge.getNumber();
    }

    /** The tab titles (abbreviation and subtitle), without the date of the first. */
    private static List<String> titles(LiveActivity live) {
        List<String> titles = new ArrayList<>();
        for (String title : tabs(live)) {
            // The first tab's title carries a date after "Matches ", which is cut so the
            // assertions don't depend on the day.
            titles.add(title.startsWith("Matches ") ? "Matches" : title);
        }
        return titles;
    }

    private static LiveRecycleFragment<?> page(LiveActivity live) {
        ViewPager2 pager = live.findViewById(R.id.pager);
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, so this
        // finds the fragment of the current page.
        return (LiveRecycleFragment<?>) live.getSupportFragmentManager().findFragmentByTag("f" + pager.getAdapter().getItemId(pager.getCurrentItem()));
    }
}
