/*
 * Multi-select picker for live competitions, started by show with request code 2 and the stored
 * live selection. The list travels under RESULT_LIVE_CIDS in the intent, the saved instance state
 * and the result. Each tap adds or removes one cid.
 */
package nl.renmelix.wk2014_base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;

import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.adapters.SelectRecycleAdapter;
import nl.renmelix.state.SelectLiveCompetitionState;

public class SelectLiveCompetitionActivity extends SelectActivity<SelectLiveCompetitionState> {
    public static final String RESULT_LIVE_CIDS = "LIVE_CIDS";

    // === Intents ===

    public static void show(Activity parent) {
        SelectLiveCompetitionState state = new SelectLiveCompetitionState("root", "root", parent.getString(R.string.competitions_menu_label), null, false);
        parent.startActivityForResult(newIntent(parent, state, Preferences.getPreferredLiveCompetitions(parent)), 2);
    }

    public static Intent newIntent(Context context, SelectLiveCompetitionState state,  Collection<String> initiallySelected) {
        Intent intent = new Intent(context, SelectLiveCompetitionActivity.class);
        intent.putExtra("state", state);
        // Copied into an ArrayList because a string-list intent extra must be an ArrayList.
        intent.putStringArrayListExtra(RESULT_LIVE_CIDS, new ArrayList<>(initiallySelected));
        return intent;
    }


    // === Fields ===

    private ArrayList<String> selectedLiveCids;


    // === Behaviors ===

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(RESULT_LIVE_CIDS, selectedLiveCids);
    }

    @Override
    protected void readBundle(Bundle data) {
        super.readBundle(data);
        // Takes the selection from the bundle the base class passes in; getStringArrayList gives
        // null if the key is missing.
        selectedLiveCids = data.getStringArrayList(RESULT_LIVE_CIDS);
    }

    @Override
    public void onPostCreate(Bundle savedInstance) {
        super.onPostCreate(savedInstance);

        // The result is set to RESULT_OK as soon as the screen is created and nothing here sets it
        // again, so the caller gets OK with this list however the screen is closed.
        Intent intent = new Intent();
        intent.putStringArrayListExtra(RESULT_LIVE_CIDS, selectedLiveCids);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onItemSelected(ItemDataProvider itemDataProvider) {
        if (itemDataProvider instanceof SelectRecycleAdapter.CompetitionItemDataProvider) {
            String selectedCid = ((SelectRecycleAdapter.CompetitionItemDataProvider) itemDataProvider).cid;

            // The provider's selected flag decides the change; add does not check for an existing
            // entry.
            if (itemDataProvider.selected) {
                selectedLiveCids.add(selectedCid);
            } else {
                selectedLiveCids.remove(selectedCid);
            }
        }
    }

    public Collection<String> getSelectedLiveCids() {
        return selectedLiveCids;
    }

}
