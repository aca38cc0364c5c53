package nl.renmelix.data;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;

import cloud.CloudServer;
import nl.renmelix.AppTest;
import nl.renmelix.wk2014_base.FootballApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The data layer against the cloud server: version data, stale files, live and schedule fetches. */
public class CloudDataTest extends AppTest {
    private static final String LIVE = FootballApplication.ON_UPDATE_LIVE_MATCHES;
    private final List<String> events = new ArrayList<>();

    private void record(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(FootballApplication.getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getAction());
            }
        }, filter);
    }

    private static void background(ActivityController<Activity> controller) {
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    private static boolean liveScheduled() {
        try {
            Field field = FootballApplication.class.getDeclaredField("scheduledFuture");
            field.setAccessible(true);
            Future<?> future = (Future<?>) field.get(FootballApplication.getApplication());
            return future != null && !future.isCancelled();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String cupName() {
        return (String) CommonDataManager.getInstance().competitionsInfo().body().get("cid_1").get("name");
    }

    /** To the foreground: version data, then only the files whose version changed; kept on disk. */
    @Test
    public void foregroundFetchesStaleFilesAndBackgroundStopsLive() throws Exception {
        Path data = serveCopy();
        record(FootballApplication.ON_UPDATE_VERSION_DATA, "comps_info", "teams_info", "i18n", LIVE,
                FootballApplication.ON_APP_BACKGROUNDED);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        waitFor("live data", () -> events.contains(LIVE));
        assertEquals(Arrays.asList(FootballApplication.ON_UPDATE_VERSION_DATA, "comps_info", "teams_info", "i18n", LIVE), events);
        assertEquals("cid_1", FootballApplication.getApplication().getSelectedCompetition());
        assertTrue(liveScheduled());

        background(controller);
        assertTrue(events.contains(FootballApplication.ON_APP_BACKGROUNDED));
        assertFalse(liveScheduled());

        replace(data.resolve("data/comps_info.json"), "\"Intercontinental Cup\"", "\"World Cup\"");
        replace(data.resolve("data/i18n.json"), "Matchday", "Round");
        replace(data.resolve("version.json"), "\"comps_info\": 1", "\"comps_info\": 2");
        String matchday = CommonDataManager.getInstance().i18n().body().get("md");
        events.clear();
        controller.start();
        waitFor("the version data", () -> events.contains(FootballApplication.ON_UPDATE_VERSION_DATA));
        waitFor("the refresh to end", CloudDataTest::liveScheduled);
        assertEquals(Arrays.asList(FootballApplication.ON_UPDATE_VERSION_DATA, "comps_info"), events);
        assertEquals("World Cup", cupName());
        assertEquals(matchday, CommonDataManager.getInstance().i18n().body().get("md"));

        // a new start reads the files and their versions from the disk cache
        Field instance = CommonDataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        CommonDataManager reloaded = CommonDataManager.getInstance();
        assertEquals("World Cup", cupName());
        assertTrue(reloaded.isUptoDate(reloaded.competitionsInfo()));
        assertEquals(2, reloaded.competitionsInfo().getVersion());
    }

    /** Going to the background while the start refresh runs leaves no live refresh running. */
    @Test
    public void backgroundDuringStartRefreshSchedulesNoLive() throws Exception {
        record(LIVE);
        synchronized (CloudServer.class) {
            // the server answers (under this lock) only once the app is in the background
            background(Robolectric.buildActivity(Activity.class).setup());
        }
        waitFor("live data", () -> events.contains(LIVE));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(liveScheduled());
    }

    /** Every live refresh calls back exactly once, also when it overlaps another or fails. */
    @Test
    public void liveRefreshCallsBackOnce() {
        record(LIVE);
        FootballApplication app = FootballApplication.getApplication();
        List<Throwable> results = new ArrayList<>();
        app.refreshLive(false, results::add);
        app.refreshLive(false, results::add);
        waitFor("both callbacks", () -> results.size() == 2);
        assertEquals(Arrays.asList(null, null), results);
        assertEquals(1, events.size());
        assertEquals(2, LiveDataManager.getInstance().getLiveResultData().liveGameKeysForCids(Arrays.asList("cid_1", "cid_2")).size());

        app.refreshLive(false, results::add);
        waitFor("unchanged data", () -> results.size() == 3);
        CloudServer.stop();
        app.refreshLive(false, results::add);
        waitFor("the error", () -> results.size() == 4);
        assertTrue(results.get(3) instanceof NoConnectionError);
        app.refreshLive(false, results::add);
        waitFor("a refresh after the error", () -> results.size() == 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, results.size());
        assertEquals(1, events.size());
    }

    /** Diff fragments merge into the season (null removes a key); a 403 is an empty season, not an error. */
    @Test
    public void schemaDiffsMergeAndMissingSeasonIsEmpty() throws Exception {
        Path data = serveCopy();
        replace(data.resolve("schemadata/sid_1_schema/diff#latest.json"), "\n]",
                ",{\"games\": {\"mid_104\": {\"s1\": \"3\", \"s2\": \"1\", \"status\": \"played\", \"venue\": null}}}\n]");
        List<Object> calls = new ArrayList<>();
        SchemaDataManager.getInstance().fetchSchemas(Arrays.asList("sid_1", "sid_9"), (error, values) -> {
            calls.add(error);
            calls.add(values.length);
        });
        waitFor("the schedules", () -> !calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(null, 2), calls);
        SchemaData season = SchemaDataManager.getInstance().getSchemaForSid("sid_1");
        java.util.Map<String, Object> game = season.game("mid_104");
        assertEquals("tid_2", game.get("t1"));
        assertEquals("3", game.get("s1"));
        assertFalse(game.containsKey("venue"));
        assertEquals(Arrays.asList("md_1", "md_2", "md_3"), season.sortedSessionKeys("group"));
        assertTrue(SchemaDataManager.getInstance().getSchemaForSid("sid_9").roundKeys().isEmpty());

        // an hour later (the cache emptied) the season answers 403: its loaded data stays
        Files.delete(data.resolve("schemadata/sid_1_schema/diff#latest.json"));
        Field queue = SchemaDataManager.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        ((RequestQueue) queue.get(SchemaDataManager.getInstance())).getCache().clear();
        calls.clear();
        SchemaDataManager.getInstance().fetchSchemas(Arrays.asList("sid_1"), (error, values) -> calls.add(error));
        waitFor("the season again", () -> !calls.isEmpty());
        assertEquals(Arrays.asList((Object) null), calls);
        assertEquals("3", SchemaDataManager.getInstance().getSchemaForSid("sid_1").game("mid_104").get("s1"));
    }
}
