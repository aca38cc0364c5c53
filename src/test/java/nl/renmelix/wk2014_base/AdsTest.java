/*
 * Checks ad behaviour from the schedule screen under Robolectric: banner rows in the schedule and
 * match lists, and interstitial dialogs as match rows are opened. shownList and hasBanner walk the
 * decor view tree. startSchedule waits for a populated schedule list before openMatch taps rows in
 * it. Opens within one test build on each other, so their order decides which open is expected to
 * show a dialog. The second test edits a served copy of version.json before the activity starts,
 * so the app reads the changed ad type and frequency.
 */
package nl.renmelix.wk2014_base;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Path;

import nl.renmelix.AppTest;
import nl.renmelix.adapters.SchemaRecycleAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Consent at the start, banner rows in the schedule and match lists, interstitials by the server's frequency. */
public class AdsTest extends AppTest {

    /**
     * Depth-first search for the first visible RecyclerView whose adapter is a
     * SchemaRecycleAdapter with at least one item. It returns null while the schedule is hidden or
     * empty, which is what startSchedule polls on.
     */
    private static RecyclerView shownList(View view) {
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getAdapter() instanceof SchemaRecycleAdapter
                && ((RecyclerView) view).getAdapter().getItemCount() > 0) {
            return (RecyclerView) view;
        }
        // The loop condition doubles as the ViewGroup check, so a leaf view ends the loop at once
        // and falls through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView list = shownList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** A loaded banner (the stand-in sizes it on load) in the view's tree. */
    private static boolean hasBanner(View view) {
        if (view instanceof AdView) {
            // An AdView ends the descent either way. It counts only when it is shown and laid out
            // with a nonzero height, so an unsized banner returns false without its children being
            // searched.
            return view.isShown() && view.getHeight() > 0;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasBanner(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static SchemaActivity startSchedule() {
        SchemaActivity activity = Robolectric.buildActivity(SchemaActivity.class).setup().get();
        waitFor("the schedule", () -> shownList(activity.getWindow().getDecorView()) != null);
        return activity;
    }

    /** Taps the n-th match row of the schedule; returns the match screen it starts. */
    private static Intent openMatch(SchemaActivity activity, int n) {
        RecyclerView list = shownList(activity.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // n is decremented only on TYPE_MATCH rows, so other row types are skipped. With n =
            // 1, the first match row turns n from 1 to 0 and is passed over, and the second one is
            // clicked.
            if (list.getAdapter().getItemViewType(i) == SchemaRecycleAdapter.TYPE_MATCH && n-- == 0) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                // The click only records the started intent in the shadow activity; the match
                // screen is built from it separately when a test needs it.
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        throw new AssertionError("no match row");
    }

    @Test
    public void bannerRowsAndAnInterstitialEverySecondMatchOpened() {
        SchemaActivity activity = startSchedule();
        waitFor("the schedule's banner row", () -> hasBanner(activity.getWindow().getDecorView()));

        Intent match = openMatch(activity, 0);
        // The first opened match shows an interstitial. It is dismissed before the detail screen
        // is built, so the later isShowing checks start from a closed dialog.
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        first.dismiss();
        MatchRecycleActivity detail = Robolectric.buildActivity(MatchRecycleActivity.class, match).setup().get();
        waitFor("the match's banner row", () -> hasBanner(detail.getWindow().getDecorView()));

        // The second open shows no new dialog, so the latest dialog is still the dismissed first
        // one. The third open then yields a fresh, showing dialog, matching the served frequency
        // of 2.
        openMatch(activity, 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        openMatch(activity, 0);
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void serverTypeFullWithFrequencyOneGivesNoBannerAndAnInterstitialEachOpen() throws Exception {
        Path version = serveCopy().resolve("version.json");
        // The served type changes from bf to f and the frequency from 2 to 1, so no banner is
        // expected and every open should show an interstitial.
        replace(version, "\"adType\": \"bf\"", "\"adType\": \"f\"");
        replace(version, "\"adFrequency\": 2", "\"adFrequency\": 1");

        SchemaActivity activity = startSchedule();
        // The ad type arrives from the server after the screen starts. Checking for a banner
        // before CommonDataManager reports f could pass too early.
        waitFor("the server's ad type", () -> "f".equals(nl.renmelix.data.CommonDataManager.getInstance().getAdType()));
        assertFalse(hasBanner(activity.getWindow().getDecorView()));
        for (int i = 0; i < 2; i++) {
            openMatch(activity, i);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
        }
        // getShownDialogs keeps dismissed dialogs, so two opens at frequency 1 give exactly two.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
