package nl.renmelix.wk2014_base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.renmelix.AppTest;
import nl.renmelix.activity.StandardActivity;
import nl.renmelix.data.CommonDataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's jobs, from the launcher: FIFA rankings (J14), notification subscriptions (J13),
 * the header image full screen (J15) and the info dialog (J16).
 */
public class DrawerJobsTest extends AppTest {

    private final List<ActivityController<?>> started = new ArrayList<>();

    /** Builds and starts the activity; closeAll ends it. */
    private <A extends Activity> A build(Class<A> cls, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * Closes the screens so that the process goes to the background, as between two runs of the
     * app (ProcessLifecycleOwner outlives a test).
     */
    @After
    public void closeAll() {
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The launcher with its common data loaded. */
    private SchemaActivity launcher() {
        SchemaActivity activity = build(SchemaActivity.class, null);
        waitFor("the common data", () -> CommonDataManager.getInstance().menRankingData().teams() != null
                && CommonDataManager.getInstance().teamsInfo().teamByTid("tid_1") != null);
        return activity;
    }

    /** Selects the drawer item and builds the activity it starts. */
    private <A extends Activity> A openFromDrawer(StandardActivity from, int itemId, Class<A> cls) {
        from.navigationItemSelected(from.getNavigationView().getMenu().findItem(itemId));
        return next(from, cls);
    }

    /** Builds the activity that from started last, which must be a cls. */
    private <A extends Activity> A next(Activity from, Class<A> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return build(cls, intent);
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(android.R.id.list);
    }

    private static List<String> rows(RecyclerView list) {
        waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return texts(list);
    }

    @Test
    public void fifaRankingMenAndWomen() {
        SchemaActivity launcher = launcher();
        FifaRankingActivity men = openFromDrawer(launcher, R.id.menu_men_ranking, FifaRankingActivity.class);
        assertEquals(Arrays.asList("1.", "Argentina", "1867", "2.", "Brazil", "1812", "3.", "Netherlands", "1760",
                "4.", "Germany", "1731"), rows(list(men)));
        FifaRankingActivity women = openFromDrawer(launcher, R.id.menu_women_ranking, FifaRankingActivity.class);
        assertEquals(Arrays.asList("1.", "Germany", "2051", "2.", "Netherlands", "1990", "3.", "Brazil", "1942",
                "4.", "Argentina", "1801"), rows(list(women)));
        assertTrue(texts(women.getWindow().getDecorView()).contains(women.getString(R.string.women)));
    }

    @Test
    public void notificationsSwipeAway() {
        SchemaActivity launcher = launcher();
        Preferences.setNotificationCids(launcher, Arrays.asList("cid_1"));
        Preferences.setNotificationTids(launcher, Arrays.asList("tid_1", "tid_2"));
        NotificationsActivity activity = openFromDrawer(launcher, R.id.menu_notifications, NotificationsActivity.class);
        RecyclerView list = list(activity);
        System.out.println(rows(list));
        swipe(list, 4);
        System.out.println(texts(list));
        System.out.println(Preferences.getNotificationTids(activity));
        NotificationsActivity again = openFromDrawer(launcher, R.id.menu_notifications, NotificationsActivity.class);
        System.out.println(rows(list(again)));
    }

    /** Drags the row at position to the right across the list, as a finger does. */
    private static void swipe(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, 10 + i * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        waitFor("the swipe", () -> false);
    }

    @Test
    public void headerImageFullScreen() {
        SchemaActivity launcher = launcher();
        FootballApplication.getApplication().setSelectedTeam("tid_1");
        launcher.onBottomNavigationItemSelected(launcher.getBottomNavigationView().getMenu().findItem(R.id.action_teams));
        TeamActivity team = next(launcher, TeamActivity.class);
        System.out.println(team.getToolbarImageUri());
        team.findViewById(R.id.header_image).performClick();
        ImageActivity activity = next(team, ImageActivity.class);
        ImageView view = activity.findViewById(R.id.full_image);
        waitFor("the image", () -> view.getDrawable() != null);
        assertEquals("transistionImage", view.getTransitionName());
        view.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoDialogMail() {
        SchemaActivity launcher = launcher();
        launcher.navigationItemSelected(launcher.getNavigationView().getMenu().findItem(R.id.menu_info));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        System.out.println(texts(dialog.getWindow().getDecorView()));
        dialog.findViewById(R.id.mail_image_button).performClick();
        Intent mail = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("support@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
