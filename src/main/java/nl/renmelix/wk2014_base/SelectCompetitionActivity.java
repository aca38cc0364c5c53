/*
 * Picker screen for a single competition. show opens it at the root of the competition tree with
 * request code 1. Choosing a competition records it in the application and returns its ids to the
 * caller.
 */
package nl.renmelix.wk2014_base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.adapters.SelectRecycleAdapter;
import nl.renmelix.state.SelectCompetitionState;

public class SelectCompetitionActivity extends SelectActivity<SelectCompetitionState> {

    // === Intents ===

    public static void show(Activity parent) {
        SelectCompetitionState state = new SelectCompetitionState("root", "root", parent.getString(R.string.competitions_menu_label), null, false);
        parent.startActivityForResult(newIntent(parent, state), 1);
    }

    public static Intent newIntent(Context context, SelectCompetitionState state) {
        Intent intent = new Intent(context, SelectCompetitionActivity.class);
        intent.putExtra("state", state);
        return intent;
    }


    // === Behaviors ===

    @Override
    public void onItemSelected(ItemDataProvider itemDataProvider) {
        // Only competition entries end the pick; this method ignores other provider types. The
        // chosen cid and sid go both to FootballApplication and to the "cid" and "sid" result
        // extras before the screen finishes.
        if (itemDataProvider instanceof SelectRecycleAdapter.CompetitionItemDataProvider) {
            SelectRecycleAdapter.CompetitionItemDataProvider competitionItem = (SelectRecycleAdapter.CompetitionItemDataProvider) itemDataProvider;
            String selectedCid = competitionItem.cid;
            String selectedSid = competitionItem.sid;

            FootballApplication.getApplication().setSelectedCompetition(selectedCid, selectedSid);

            Intent intent = new Intent();
            intent.putExtra("cid", selectedCid);
            intent.putExtra("sid", selectedSid);

            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
