package nl.renmelix.fragment;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.adapters.MatchItemDataProvider;
import nl.renmelix.adapters.SchemaRecycleAdapter;
import nl.renmelix.state.FragmentState;

/**
 * Match list for any schedule-like state: live matches (LiveState), a team's matches (TeamState),
 * a team in one season (TeamSchemaState) and a user's predictions (UserPoolState). A tap on a
 * match opens the match pager over the listed matches.
 */
public class LiveRecycleFragment<S extends FragmentState<List<ItemDataProvider>>> extends GeneralSchemaRecycleFragment<S> {

    public static <S extends FragmentState<List<ItemDataProvider>>> LiveRecycleFragment<S> newInstance(S state) {
        LiveRecycleFragment<S> fragment = new LiveRecycleFragment<>();
        fragment.state = state;
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setAdapter(new SchemaRecycleAdapter());
        mAdapter.setOnItemSelectedListener(item -> {
            if (item instanceof MatchItemDataProvider) {
                ArrayList<MatchItemDataProvider> matches = new ArrayList<>();
                int index = 0;
                for (ItemDataProvider provider : mAdapter.getItems()) {
                    if (provider == item) {
                        index = matches.size();
                    }
                    if (provider instanceof MatchItemDataProvider) {
                        matches.add((MatchItemDataProvider) provider);
                    }
                }
                // At most MAX_PAGER_MATCHES pages, a window around the tapped match.
                int from = Math.max(0, Math.min(index - MAX_PAGER_MATCHES / 2, matches.size() - MAX_PAGER_MATCHES));
                int to = Math.min(matches.size(), from + MAX_PAGER_MATCHES);
                openMatch(index - from, new ArrayList<>(matches.subList(from, to)));
            }
        });
        fetch(showMessageWhenError);
    }

    /**
     * Fetches again without progress or error messages, e.g. after a live update.
     */
    public void refresh() {
        if (mAdapter != null) {
            fetchOnRefresh(false);
        }
    }
}
