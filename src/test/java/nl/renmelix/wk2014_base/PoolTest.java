/*
 * Tests the pool feature through the launcher's pool tab under Robolectric, against a local pool
 * API that the api helper also calls directly to check what the app saved. Each screen is built
 * through build, which records its controller so closeAll can tear screens down newest first after
 * every test. A typical flow is signedIn (sign-in dialog confirmed, three tabs: predictions and
 * two pools), then a toolbar item that starts an edit screen for a result, checked by next for
 * class and request code, and returnResult to hand that result back to the pool tab. Dialog
 * buttons and menu items are driven through the screens' own callbacks, and the main looper is
 * idled so their work runs.
 */
package nl.renmelix.wk2014_base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.canhub.cropper.CropImage;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.renmelix.AppTest;
import nl.renmelix.adapters.AbstractRecycleAdapter;
import nl.renmelix.adapters.MatchItemDataProvider;
import nl.renmelix.adapters.MemberRankingsRecycleAdapter;
import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.LiveDataManager;
import nl.renmelix.data.UserManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pool tab as a new user meets it: sign in and out, predictions and rankings, edit or delete
 * a pool, the profile and an invitation link, against the cloud server's
 * pool API (user "demo" = u_1, owner of p_1 "Office Pool", member of u_2's p_2 "Family Pool").
 */
public class PoolTest extends AppTest {

    /**
     * Controllers in start order; closeAll walks the list backwards.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    private <A extends Activity> A build(Class<A> cls, Intent intent) {
        // setup runs create, start, resume and visible, so the returned activity is already on
        // screen.
        ActivityController<A> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        return controller.get();
    }

    @After
    public void closeAll() {
        // Newest screens are destroyed first, the reverse of their start order, so no screen is
        // destroyed before the ones it started.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        // Idling 2 s of main-looper time lets posted and delayed work of the destroyed screens run
        // before the next test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The launcher, then its pool tab once the version data includes the pool. */
    private PoolSchemaActivity poolTab() {
        SchemaActivity launcher = build(SchemaActivity.class, null);
        MenuItem pool = launcher.getBottomNavigationView().getMenu().findItem(R.id.action_pool);
        // The pool item shows only once the version data allows the pool; translateKey returning
        // the key itself is taken to mean the texts have not loaded yet.
        waitFor("the pool tab and the texts", () -> pool.isVisible()
                && !"delete".equals(CommonDataManager.getInstance().i18n().translateKey("delete")));
        // Calling the navigation handler directly starts PoolSchemaActivity, which is then built
        // from that recorded intent.
        launcher.onBottomNavigationItemSelected(pool);
        return build(PoolSchemaActivity.class, shadowOf(launcher).getNextStartedActivity());
    }

    /** The pool tab, signed in through the sign-in dialog, with its pages built. */
    private PoolSchemaActivity signedIn() {
        PoolSchemaActivity activity = poolTab();
        menu(activity, R.id.menu_login);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Three tabs mean the predictions page plus both pools of the demo user.
        waitFor("the pools", () -> tabs(activity).size() == 3);
        return activity;
    }

    /** Selects the options menu item as the user does. */
    private static void menu(Activity activity, int itemId) {
        // A fresh RoboMenu is filled by the activity's own create and prepare callbacks, so item
        // visibility reflects the current state, such as signed in or out.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(itemId);
        // The test fails here rather than selecting an item the screen would hide.
        assertTrue(item.isVisible());
        activity.onOptionsItemSelected(item);
    }

    private static void clickDialog(int which) {
        // Screens use either the framework or the AppCompat AlertDialog, whose getButton methods
        // are separate, hence the cast chosen by type.
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)).performClick();
        // Idles so work the click posts runs before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ViewPager2 pager(PoolSchemaActivity activity) {
        return activity.findViewById(R.id.pager);
    }

    /** The list of the pager's current page, once it has rows. */
    private static RecyclerView page(PoolSchemaActivity activity) {
        // ViewPager2's first child is its internal RecyclerView, holding one item view per page.
        RecyclerView pages = (RecyclerView) pager(activity).getChildAt(0);
        // A one-element array carries the found list out of the lambda, whose captured locals must
        // be effectively final.
        RecyclerView[] list = new RecyclerView[1];
        waitFor("the page", () -> {
            View page = pages.getLayoutManager().findViewByPosition(pager(activity).getCurrentItem());
            list[0] = page == null ? null : page.findViewById(android.R.id.list);
            // Succeeds only once the page's list has an adapter with at least one row.
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 0;
        });
        return list[0];
    }

    /** Builds the activity that from started for a result with the request code, which must be a cls. */
    private <A extends Activity> A next(Activity from, Class<A> cls, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // Checks both target class and request code before building the screen from the started
        // intent.
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return build(cls, started.intent);
    }

    /** Opens the edit screen of the pool on the given tab. */
    private EditPoolActivity editPool(PoolSchemaActivity activity, int tab) {
        // Tab 1 is Office Pool and tab 2 Family Pool, as the tab titles show; tab 0 holds the
        // predictions.
        pager(activity).setCurrentItem(tab, false);
        menu(activity, R.id.menu_edit_pool);
        // Edit pool is started for a result with request code 5.
        return next(activity, EditPoolActivity.class, 5);
    }

    /** Passes the finished screen's result back, as Android does. */
    private static void returnResult(Activity from, Activity to) {
        ShadowActivity shadow = shadowOf(from);
        // The result is only final once the screen finishes, so it must be finishing before it is
        // passed on.
        assertTrue(from.isFinishing());
        // from's own intent is passed as the request intent, together with its result code and
        // data.
        shadowOf(to).receiveResult(from.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Types into the name field, then taps save. */
    private static void saveName(Activity activity, String name) {
        // Save reads the field at click time, so the text is set before the tap.
        activity.<EditText>findViewById(R.id.edit_name).setText(name);
        activity.findViewById(R.id.save_button).performClick();
    }

    private static CharSequence nameError(Activity activity) {
        return activity.<TextInputLayout>findViewById(R.id.edit_name_layout).getError();
    }

    /** A call of the pool API as the signed-in user; the answer's body. */
    private static String api(String method, String path) throws Exception {
        // Each call opens a new connection that carries the demo user's authorization header.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8765/api" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Bearer local-demo");
        // POST needs a body, so an empty JSON object is sent.
        if (method.equals("POST")) {
            connection.setDoOutput(true);
            connection.getOutputStream().write("{}".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            // ISO-8859-1 maps each byte to one char, so image bytes survive the round trip through
            // getBytes with the same charset.
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    @Test
    public void signInPredictionsRankingsSignOut() {
        PoolSchemaActivity activity = poolTab();
        // Waits for mid_103's live result so the prediction row can show its live score.
        waitFor("the live results", () -> LiveDataManager.getInstance().getLiveResultData().result("mid_103") != null);
        View root = activity.getWindow().getDecorView();
        // Before sign-in the page shows the sign-in hint.
        assertTrue(texts(root).contains(activity.getString(R.string.pool_sign_in_detail)));
        menu(activity, R.id.menu_login);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor("the pools", () -> tabs(activity).size() == 3);
        assertEquals(Arrays.asList("Predictions", "Office Pool", "Family Pool"), tabs(activity));
        // the live match's row (the list opens at today's matches, and the data's dates are fixed)
        RecyclerView season = page(activity);
        List<?> items = ((AbstractRecycleAdapter<?, ?>) season.getAdapter()).getItems();
        int live = 0;
        // Scans for the live match's row among rows of other kinds and types; the loop assumes
        // that row exists.
        while (!(items.get(live) instanceof MatchItemDataProvider) || ((MatchItemDataProvider) items.get(live)).type != 2
                || !"mid_103".equals(((MatchItemDataProvider) items.get(live)).matchId)) {
            live++;
        }
        season.scrollToPosition(live);
        // Idling after scrolling lets the RecyclerView lay out, so a view holder exists for that
        // position.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> predictions = texts(season.findViewHolderForAdapterPosition(live).itemView);
        assertTrue(predictions.toString(), predictions.containsAll(
                Arrays.asList("Netherlands", "1 - 0", "Brazil", "67'", "Your prediction: 2 - 0 (1 pts)")));

        pager(activity).setCurrentItem(1, false);
        RecyclerView ranking = page(activity);
        MemberRankingsRecycleAdapter adapter = (MemberRankingsRecycleAdapter) ranking.getAdapter();
        // The ranking loads 20 members first.
        assertEquals(20, adapter.getItemCount());
        // Equal points share a rank, so two members are both 2.
        assertEquals(Arrays.asList("1.", "Lotte", "5", "2.", "Kees", "4", "2.", "Olaf", "4"), texts(ranking).subList(0, 9));
        ranking.scrollToPosition(19);
        // Scrolling to the last loaded row fetches the next page, bringing the list to 25.
        waitFor("the next page", () -> adapter.getItemCount() == 25);
        List<String> end = texts(ranking);
        assertEquals(Arrays.asList("20.", "Bram", "0"), end.subList(end.size() - 3, end.size()));

        menu(activity, R.id.menu_logout);
        // Signing out removes every tab and the stored profile.
        waitFor("signed out", () -> tabs(activity).isEmpty());
        assertTrue(texts(root).contains(activity.getString(R.string.pool_sign_in_detail)));
        assertNull(UserManager.getInstance().getUserProfile());
    }

    @Test
    public void cancelledSignInChangesNothing() {
        PoolSchemaActivity activity = poolTab();
        // The empty view also opens the sign-in dialog; cancelling must leave credentials, tabs
        // and hint as they were.
        activity.findViewById(android.R.id.empty).performClick();
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        waitFor("the sign-in dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(UserManager.getInstance().hasValidCredentials());
        assertTrue(tabs(activity).isEmpty());
        assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.pool_sign_in_detail)));
    }

    @Test
    public void renamePool() throws Exception {
        PoolSchemaActivity activity = signedIn();
        EditPoolActivity edit = editPool(activity, 1);
        // A two-letter name fails the local check; the screen stays open and the server keeps the
        // old name.
        saveName(edit, "ab");
        assertEquals("At least 3 characters", String.valueOf(nameError(edit)));
        assertFalse(edit.isFinishing());
        assertTrue(api("GET", "/user/u_1/pools").contains("\"Office Pool\""));

        saveName(edit, "The Office Champions League");
        // Saving closes the screen once the server has accepted the name.
        waitFor("the save", edit::isFinishing);
        assertTrue(api("GET", "/user/u_1/pools").contains("\"The Office Champions League\""));
        returnResult(edit, activity);
        // The returned result makes the pool tab retitle its tab.
        assertEquals(Arrays.asList("Predictions", "The Office Champions League", "Family Pool"), tabs(activity));
    }

    @Test
    public void poolImage() throws Exception {
        PoolSchemaActivity activity = signedIn();
        EditPoolActivity edit = editPool(activity, 1);
        // The floating button starts the image cropper for a result, whose reply is built by hand
        // below.
        edit.findViewById(R.id.floating_edit_action_button).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        File file = File.createTempFile("crop", ".jpg");
        // The bytes only need to come back unchanged from the server.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3};
        Files.write(file.toPath(), jpeg);
        Intent result = new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
                new CropImage.ActivityResult(Uri.fromFile(file), Uri.fromFile(file), null, new float[0], new Rect(), 0, new Rect(), 1));
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, result);
        edit.findViewById(R.id.save_button).performClick();
        waitFor("the upload", edit::isFinishing);
        String pools = api("GET", "/user/u_1/pools");
        // Pulls the stored image URL ending in .jpg out of the pools JSON.
        String imageUrl = pools.replaceAll("(?s).*\"imageurl\":\"([^\"]*\\.jpg)\".*", "$1");
        // The URL's path from /images/ on is fetched from the local API, and its bytes must equal
        // the uploaded ones.
        assertArrayEquals(jpeg, api("GET", imageUrl.substring(imageUrl.indexOf("/images/"))).getBytes(StandardCharsets.ISO_8859_1));
        returnResult(edit, activity);
        // After the result, the first member pool carries the new image URL.
        assertEquals(imageUrl, UserManager.getInstance().getMemberPools().get(0).getPoolImageUrl());
    }

    @Test
    public void deletePoolAfterConfirmation() throws Exception {
        PoolSchemaActivity activity = signedIn();
        EditPoolActivity edit = editPool(activity, 1);
        menu(edit, R.id.delete);
        // The confirmation names the pool and warns that deleting is final.
        waitFor("the confirmation", () -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Delete Office Pool?\nThis cannot be undone."));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor("the delete", edit::isFinishing);
        // The pool is gone on the server before the screen hands back its result.
        assertFalse(api("GET", "/user/u_1/pools").contains("Office Pool"));
        returnResult(edit, activity);
        assertEquals(Arrays.asList("Predictions", "Family Pool"), tabs(activity));
    }

    @Test
    public void profileNickname() throws Exception {
        PoolSchemaActivity activity = signedIn();
        menu(activity, R.id.menu_edit_profile);
        // Edit profile is started for a result with request code 6.
        EditProfileActivity edit = next(activity, EditProfileActivity.class, 6);
        saveName(edit, "Demo Player");
        waitFor("the save", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The sync call returns the user's stored profile, now with the new nickname.
        assertTrue(api("POST", "/user/sync").contains("\"nickname\":\"Demo Player\""));
        assertEquals("Demo Player", UserManager.getInstance().getUserProfile().getNickname());
        returnResult(edit, activity);
        pager(activity).setCurrentItem(0, false);
        // The predictions page's title is the user's nickname.
        assertEquals("Demo Player", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void invitationLinkOpensThePool() {
        // Opens the launcher's pool tab first; only its side effects matter here.
        poolTab();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.page.link/pool?pid=p_2"));
        // An invitation link aimed at PoolSchemaActivity, as a tapped link would arrive.
        PoolSchemaActivity activity = build(PoolSchemaActivity.class, link.setClass(FootballApplication.getContext(), PoolSchemaActivity.class));
        waitFor("the sign-in hint", () -> texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.pool_sign_in_detail)));
        menu(activity, R.id.menu_login);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // After sign-in the pager jumps to the invited pool, tab 2.
        waitFor("the invited pool", () -> tabs(activity).size() == 3 && pager(activity).getCurrentItem() == 2);
        assertEquals("Family Pool", activity.getSupportActionBar().getTitle());
    }

    /** Only the owner edits or deletes; errors of the server show at the name; names are checked. */
    @Test
    public void editRules() throws Exception {
        PoolSchemaActivity activity = signedIn();
        EditPoolActivity family = editPool(activity, 2);
        // A member who does not own the pool gets a disabled name field, no image button and no
        // delete item.
        assertFalse(family.findViewById(R.id.edit_name).isEnabled());
        assertEquals(View.GONE, family.findViewById(R.id.floating_edit_action_button).getVisibility());
        Menu menu = new RoboMenu(family);
        family.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.delete));

        EditPoolActivity office = editPool(activity, 1);
        // With the surrounding spaces the name is still too short.
        saveName(office, "  ab  ");
        assertEquals("At least 3 characters", String.valueOf(nameError(office)));
        saveName(office, "A name of more than thirty characters");
        // The field keeps at most 30 characters; longer input is cut.
        assertEquals("A name of more than thirty cha", office.<EditText>findViewById(R.id.edit_name).getText().toString());
        // Deletes the pool on the server directly, so the next save meets a pool that no longer
        // exists.
        api("DELETE", "/pool/p_1?mid=m_1");
        saveName(office, "Office Pool 2");
        // The server's error shows at the name field and the screen stays open.
        waitFor("the server's error", () -> "This pool no longer exists.".equals(String.valueOf(nameError(office))));
        assertFalse(office.isFinishing());

        menu(activity, R.id.menu_edit_profile);
        EditProfileActivity profile = next(activity, EditProfileActivity.class, 6);
        saveName(profile, "A nickname longer than twenty");
        // Nicknames are cut at 20 characters and need at least 3.
        assertEquals("A nickname longer th", profile.<EditText>findViewById(R.id.edit_name).getText().toString());
        saveName(profile, "D");
        assertEquals("At least 3 characters", String.valueOf(nameError(profile)));
        assertFalse(profile.isFinishing());

        // A link to a pool the user is not a member of shows the not-member message.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.page.link/pool?pid=p_9")));
        waitFor("the message", () -> texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.pool_not_member_message)));
    }
}
