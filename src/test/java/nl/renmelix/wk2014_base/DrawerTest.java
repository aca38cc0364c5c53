/*
 * Opens screens from the launcher's drawer and team tab under Robolectric and checks rankings,
 * swiping away notification subscriptions, the full-screen header image and the info dialog. Each
 * activity is built through build, which records its controller so closeAll can tear the screens
 * down after the test. launcher waits for the shared common data. openFromDrawer and next then
 * build whichever screen the previous one recorded as started. Server data is changed through
 * serveChanged before launcher is called, so the app loads the edited files.
 */
package nl.renmelix.wk2014_base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseInitProvider;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cloud.CloudServer;
import nl.renmelix.AppTest;
import nl.renmelix.activity.StandardActivity;
import nl.renmelix.data.CommonDataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer, from the launcher: notification subscriptions, FIFA rankings, the header image full
 * screen and the info dialog.
 */
public class DrawerTest extends AppTest {

    /**
     * Controllers in start order. closeAll walks the list backwards, so later screens are
     * destroyed before the ones that opened them.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * Closes the screens, so the process goes to the background as between two runs of the app
     * (ProcessLifecycleOwner outlives a test).
     */
    @After
    public void closeAll() {
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        // ProcessLifecycleOwner reports the stop only after a short delay, so two seconds of
        // main-looper time are run after the last destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private <A extends Activity> A build(Class<A> cls, Intent intent) {
        // setup() runs create through resume and the first layout, so the returned activity has
        // its views ready.
        ActivityController<A> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The launcher, once the common data has loaded. */
    private SchemaActivity launcher() {
        SchemaActivity activity = build(SchemaActivity.class, null);
        // Building the launcher does not wait for this data. The check polls CommonDataManager
        // until both the men's ranking and team tid_1 are present.
        waitFor("the common data", () -> CommonDataManager.getInstance().menRankingData().teams() != null
                && CommonDataManager.getInstance().teamsInfo().teamByTid("tid_1") != null);
        return activity;
    }

    private static MenuItem drawerItem(StandardActivity activity, int itemId) {
        return activity.getNavigationView().getMenu().findItem(itemId);
    }

    private <A extends Activity> A openFromDrawer(StandardActivity from, int itemId, Class<A> cls) {
        // navigationItemSelected is called directly. No real activity starts, so next reads the
        // recorded intent from the shadow.
        from.navigationItemSelected(drawerItem(from, itemId));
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

    private static List<String> rows(Activity activity) {
        RecyclerView list = list(activity);
        // Rows load asynchronously. Once the adapter has items, every text in the list is read in
        // order.
        waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return texts(list);
    }

    /** Drags the row to the right across the list, as a finger does. */
    private static void swipe(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The touch goes down at x 10 on the row's vertical centre and moves in ten steps 10 ms
        // apart. For a list 1000 wide, the moves go to 110, 210, ..., 1010, and the lift lands at
        // 1000, 110 ms after the down.
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, 10 + i * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        // One second of main-looper time lets the swipe's removal run before the caller reads the
        // list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A copy of the cloud data, served in place of the original, with texts of one file replaced (from, to, ...). */
    private static void serveChanged(String file, String... fromTo) throws Exception {
        Path changed = serveCopy().resolve(file);
        // fromTo holds pairs: the text at i is replaced by the one at i + 1, so it must have an
        // even length.
        for (int i = 0; i < fromTo.length; i += 2) {
            replace(changed, fromTo[i], fromTo[i + 1]);
        }
    }

    @Test
    public void fifaRankingMenAndWomen() {
        SchemaActivity launcher = launcher();
        FifaRankingActivity men = openFromDrawer(launcher, R.id.menu_men_ranking, FifaRankingActivity.class);
        // Each ranking row reads as rank with a dot, team and points, ordered by rank.
        assertEquals(Arrays.asList("1.", "Argentina", "1867", "2.", "Brazil", "1812", "3.", "Netherlands", "1760",
                "4.", "Germany", "1731"), rows(men));
        FifaRankingActivity women = openFromDrawer(launcher, R.id.menu_women_ranking, FifaRankingActivity.class);
        assertEquals(Arrays.asList("1.", "Germany", "2051", "2.", "Netherlands", "1990", "3.", "Brazil", "1942",
                "4.", "Argentina", "1801"), rows(women));
        assertTrue(texts(women.getWindow().getDecorView()).contains(women.getString(R.string.women)));
    }

    @Test
    public void fifaRankingRowWithoutRankLast() throws Exception {
        // Ranks are changed so Netherlands is 1 and Argentina 3, and Brazil gets "-". The expected
        // rows put Brazil last with no rank text, and no row shows 2.
        serveChanged("data/ranking_men.json", "\"AR\": {\"rank\": \"1\"", "\"AR\": {\"rank\": \"3\"",
                "\"BR\": {\"rank\": \"2\"", "\"BR\": {\"rank\": \"-\"", "\"NL\": {\"rank\": \"3\"", "\"NL\": {\"rank\": \"1\"");
        FifaRankingActivity men = openFromDrawer(launcher(), R.id.menu_men_ranking, FifaRankingActivity.class);
        assertEquals(Arrays.asList("1.", "Netherlands", "1760", "3.", "Argentina", "1867", "4.", "Germany", "1731",
                "Brazil", "1812"), rows(men));
    }

    @Test
    public void notificationsSwipeAway() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        SchemaActivity launcher = launcher();
        // Setting up the messaging provider gives the app a push token. The test waits for it so
        // the server's registration can be looked up under that token.
        waitFor("the push token", () -> FCMMessageService.registeredPushToken(launcher) != null);
        String token = FCMMessageService.registeredPushToken(launcher);
        Preferences.addNotificationTid(launcher, "tid_1");
        Preferences.addNotificationTid(launcher, "tid_2");
        NotificationsActivity activity = openFromDrawer(launcher, R.id.menu_notifications, NotificationsActivity.class);
        // Two followed teams, on top of the followed competition cid_1, fill both titled sections.
        assertEquals(Arrays.asList("Competitions", "Intercontinental Cup", "Teams", "Netherlands", "Germany"), rows(activity));

        swipe(list(activity), 4);
        // Swiping row 4, the second team, removes it from the list at once. The app then registers
        // again, and CloudServer stores 1 and cid_1 under the token.
        assertEquals(Arrays.asList("Competitions", "Intercontinental Cup", "Teams", "Netherlands"), texts(list(activity)));
        waitFor("the new registration", () -> Arrays.asList("1", "cid_1").equals(CloudServer.pushRegistrations().get(token)));
        NotificationsActivity again = openFromDrawer(launcher, R.id.menu_notifications, NotificationsActivity.class);
        // A fresh screen shows the same rows, so the removal was saved and not only taken out of
        // the adapter.
        assertEquals(Arrays.asList("Competitions", "Intercontinental Cup", "Teams", "Netherlands"), rows(again));
    }

    /** Titles stay; the last row of a section takes its title along; no rows left shows the empty view. */
    @Test
    public void notificationsLastOfASection() {
        SchemaActivity launcher = launcher();
        Preferences.addNotificationTid(launcher, "tid_6");
        NotificationsActivity activity = openFromDrawer(launcher, R.id.menu_notifications, NotificationsActivity.class);
        assertEquals(Arrays.asList("Competitions", "Intercontinental Cup", "Teams", "Germany", "Women"), rows(activity));
        RecyclerView list = list(activity);
        swipe(list, 0);
        // The five texts come from four rows, since the team row shows two texts. Swiping the
        // Competitions title at 0 leaves all four.
        assertEquals(4, list.getAdapter().getItemCount());
        swipe(list, 1);
        // Removing the only competition also removes its section title and leaves no competition
        // followed.
        assertEquals(Arrays.asList("Teams", "Germany", "Women"), texts(list));
        assertTrue(Preferences.getNotificationCids(activity).isEmpty());
        // Removing the last team leaves no rows, so the teams empty message appears.
        swipe(list, 1);
        assertEquals(0, list.getAdapter().getItemCount());
        waitFor("the empty view", () -> texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.empty_message_teams)));
    }

    @Test
    public void headerImageFullScreen() {
        SchemaActivity launcher = launcher();
        FootballApplication.getApplication().setSelectedTeam("tid_1");
        // With a selected team, choosing the teams tab starts TeamActivity.
        launcher.onBottomNavigationItemSelected(launcher.getBottomNavigationView().getMenu().findItem(R.id.action_teams));
        TeamActivity team = next(launcher, TeamActivity.class);
        team.findViewById(R.id.header_image).performClick();
        ImageActivity activity = next(team, ImageActivity.class);
        ImageView view = activity.findViewById(R.id.full_image);
        // The full image carries the shared transition name, and a tap on it finishes the screen.
        assertEquals("transistionImage", view.getTransitionName());
        waitFor("the team logo", () -> view.getDrawable() != null);
        view.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoDialogMail() {
        SchemaActivity launcher = launcher();
        launcher.navigationItemSelected(drawerItem(launcher, R.id.menu_info));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String> texts = texts(dialog.getWindow().getDecorView());
        // The dialog shows the version name and the device's default time zone id. The text list
        // is the failure message.
        assertTrue(texts.toString(), texts.contains("v.5.9.1") && texts.contains(java.util.TimeZone.getDefault().getID()));
        dialog.findViewById(R.id.mail_image_button).performClick();
        Intent mail = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        // The mail button starts ACTION_SENDTO with a bare mailto: URI and the support address in
        // EXTRA_EMAIL.
        assertEquals("support@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** Without women in the version data, the drawer offers only the men's ranking; without a support mail, no mail. */
    @Test
    public void drawerFollowsVersionData() throws Exception {
        // The women flag is set to false, and the whole supportMail entry is removed with its
        // trailing comma, so the JSON stays valid.
        serveChanged("version.json", "\"includeWomen\": true", "\"includeWomen\": false",
                "\"supportMail\": \"support@example.org\",", "");
        launcher();
        // the drawer is set up as a screen opens: the next one follows the loaded version data
        SchemaActivity launcher = build(SchemaActivity.class, null);
        assertTrue(drawerItem(launcher, R.id.menu_men_ranking).isVisible());
        assertFalse(drawerItem(launcher, R.id.menu_women_ranking).isVisible());
        launcher.navigationItemSelected(drawerItem(launcher, R.id.menu_info));
        ShadowDialog.getLatestDialog().findViewById(R.id.mail_image_button).performClick();
        // With no support mail in the version data, the button starts nothing.
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
