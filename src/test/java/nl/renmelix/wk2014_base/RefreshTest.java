package nl.renmelix.wk2014_base;

import android.app.NotificationManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cloud.CloudServer;
import nl.renmelix.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App start, refresh of a changed server file and the refresh error snackbar, on the home screen. */
public class RefreshTest extends AppTest {

    private static SchemaActivity startSchedule() {
        SchemaActivity activity = Robolectric.buildActivity(SchemaActivity.class).setup().get();
        waitFor("the live score on the schedule", () -> shown(activity).contains("1 - 0"));
        return activity;
    }

    private static List<String> shown(SchemaActivity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void refresh(SchemaActivity activity) {
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.refresh);
        assertTrue(activity.onOptionsItemSelected(item));
    }

    @Test
    public void startShowsStartCompetitionSchedule() {
        SchemaActivity activity = startSchedule();
        FootballApplication app = FootballApplication.getApplication();
        assertEquals("cid_1", app.getSelectedCompetition());
        assertEquals("sid_1", app.getSelectedSeason());
        List<String> texts = shown(activity);
        assertEquals("Intercontinental Cup", texts.get(0));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Matchday 1", "Matchday 2", "Matchday 3",
                "Netherlands", "Brazil", "67'", "Germany", "Argentina")));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(FootballApplication.CATEGORY_MATCH_EVENT));
        assertNotNull(notifications.getNotificationChannel(FootballApplication.CATEGORY_FULL_TIME));
        assertEquals(Collections.singletonList("cid_1"), Preferences.getNotificationCids(app));
    }

    @Test
    public void changedServerFileReachesScheduleOnRefresh() throws Exception {
        Path data = serveCopy();
        SchemaActivity activity = startSchedule();
        replace(data.resolve("live.json"), "\"s1\": \"1\", \"s2\": \"0\"", "\"s1\": \"2\", \"s2\": \"0\"");
        refresh(activity);
        waitFor("the new score", () -> shown(activity).contains("2 - 0"));
        assertFalse(shown(activity).contains("1 - 0"));
    }

    /** Pull-to-refresh: the gesture's end calls the layout's listener. */
    private static void pull(View view) throws Exception {
        if (view instanceof SwipeRefreshLayout) {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pull(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void pullToRefreshWithoutServerShowsConnectionError() throws Exception {
        SchemaActivity activity = startSchedule();
        CloudServer.stop();
        pull(activity.getWindow().getDecorView());
        String message = activity.getString(R.string.httpErrorConnect);
        waitFor("the error snackbar", () -> shown(activity).contains(message));
    }
}
