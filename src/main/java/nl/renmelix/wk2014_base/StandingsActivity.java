/*
 * Shows a competition's standings in a StandingsRecycleFragment, started from a cid, sid and title
 * packed into a TableState under the "state" extra.
 */
package nl.renmelix.wk2014_base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import nl.renmelix.activity.StandardFragmentActivity;
import nl.renmelix.fragment.StandingsRecycleFragment;
import nl.renmelix.state.TableState;
import nl.renmelix.utils.Callback;
import nl.renmelix.utils.LogUtils;

public class StandingsActivity extends StandardFragmentActivity<TableState, StandingsRecycleFragment> {
    private static final String TAG = LogUtils.makeLogTag( StandingsActivity.class );

    public static void show(final Context context, String cid, String sid, String title) {
        context.startActivity(newIntent(context, new TableState(cid, sid, title)));
    }

    public static Intent newIntent(Context context, TableState state) {
        Intent intent = new Intent(context, StandingsActivity.class);
        intent.putExtra("state", state);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Resource ids for the empty-state title and description, assigned after the base onCreate
        // has run.
        emptyTitleResId = R.string.empty_message_standings;
        emptyDescriptionResId = R.string.empty_message_standings_detail;
    }

    @Override
    protected StandingsRecycleFragment createFragment() {
        // Builds the fragment from the state field held by the base activity.
        return StandingsRecycleFragment.newInstance(state);
    }

    @Override
    public void doRefresh(final Callback<Throwable> callback) {
        // A refresh just asks for a refetch through notifyRefetch, passing on the callback that
        // receives any Throwable.
        notifyRefetch(callback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the standings menu items before the base class handles the menu.
        getMenuInflater().inflate(R.menu.menu_standings, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
