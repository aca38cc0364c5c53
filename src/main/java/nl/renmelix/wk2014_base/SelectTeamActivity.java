/*
 * Picker screen for a single team, opened by show at the root with request code 4. Picking a team
 * stores it as the application's selected team, returns its id in the "tid" extra and closes the
 * screen.
 */
package nl.renmelix.wk2014_base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.adapters.SelectRecycleAdapter;
import nl.renmelix.data.TeamsManager;
import nl.renmelix.state.SelectTeamState;

public class SelectTeamActivity extends SelectActivity<SelectTeamState> {

    // === Intents ===

    public static void show(Activity parent) {
        SelectTeamState state = new SelectTeamState("root", "root", parent.getString(R.string.teams_menu_label), null, false);
        parent.startActivityForResult(newIntent(parent, state), 4);
    }

    public static Intent newIntent(Context context, SelectTeamState state) {
        Intent intent = new Intent(context, SelectTeamActivity.class);
        intent.putExtra("state", state);
        return intent;
    }


    // === Behaviors ===

    @Override
    protected void onCreate(Bundle savedInstance) {
        // Team data is reloaded each time the picker is shown, before its list is built.
        TeamsManager.getInstance().reload();

        super.onCreate(savedInstance);
    }

    @Override
    public void onItemSelected(ItemDataProvider itemDataProvider) {

        // Only team entries end the pick; other provider types cause no action in this method, so
        // the screen stays open.
        if (itemDataProvider instanceof SelectRecycleAdapter.TeamItemDataProvider) {
            String tid = ((SelectRecycleAdapter.TeamItemDataProvider) itemDataProvider).tid;
            FootballApplication.getApplication().setSelectedTeam(tid);

            Intent intent = new Intent();
            intent.putExtra("tid", tid);

            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
