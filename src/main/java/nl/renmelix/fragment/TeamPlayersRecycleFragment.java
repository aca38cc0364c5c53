/*
 * Shows a team's squad and trophies through a players adapter, fetches them when the activity is
 * created, and opens PlayerActivity for a tapped player row.
 */
package nl.renmelix.fragment;

import android.os.Bundle;

import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.adapters.PlayerItemDataProvider;
import nl.renmelix.adapters.PlayersRecycleAdapter;
import nl.renmelix.state.PlayerState;
import nl.renmelix.state.TeamPlayersState;
import nl.renmelix.wk2014_base.PlayerActivity;

/**
 * Squad and trophies of a team; a player row opens the player's details.
 */
public class TeamPlayersRecycleFragment extends NewStandardRecycleFragment<TeamPlayersState, ItemDataProvider> {

    public static TeamPlayersRecycleFragment newInstance(TeamPlayersState state) {
        TeamPlayersRecycleFragment fragment = new TeamPlayersRecycleFragment();
        fragment.state = state;
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setAdapter(new PlayersRecycleAdapter());
        mAdapter.setOnItemSelectedListener(item -> {
            // Other rows do nothing on tap, and the activity check covers a tap that arrives after
            // the fragment is detached.
            if (item instanceof PlayerItemDataProvider && getActivity() != null) {
                PlayerItemDataProvider player = (PlayerItemDataProvider) item;
                PlayerActivity.show(getActivity(), new PlayerState(player.pid, player.playerName, 0));
            }
        });
        // Fetch errors are shown to the user as messages.
        fetch(showMessageWhenError);
    }
}
