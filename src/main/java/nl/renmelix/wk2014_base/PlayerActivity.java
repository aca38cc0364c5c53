package nl.renmelix.wk2014_base;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;

import nl.renmelix.activity.StandardFragmentActivity;
import nl.renmelix.fragment.PlayerDetailFragment;
import nl.renmelix.state.PlayerState;
import nl.renmelix.utils.Callback;

/**
 * Details of one player (PlayerDetailFragment). Refresh fetches the player data again.
 */
public class PlayerActivity extends StandardFragmentActivity<PlayerState, PlayerDetailFragment> {


    public static Intent newIntent(Context context, PlayerState state) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("state", state);
        return intent;
    }

    public static void show(Context context, PlayerState state) {
        context.startActivity(newIntent(context, state));
    }

    @Override
    protected PlayerDetailFragment createFragment() {
        return PlayerDetailFragment.newInstance(state);
    }

    @Override
    public void doRefresh(Callback<Throwable> callback) {
        notifyRefetch(callback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
