/*
 * Shows team rankings using the base list flow. Each row is spaced with a SimpleItemDecoration
 * built from two keyline dimensions, added before the adapter is attached. The TeamsRecycleAdapter
 * is created in onActivityCreated and filled straight from the state's getData, without a fetch.
 */
package nl.renmelix.fragment;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import nl.renmelix.adapters.AbstractRecycleAdapter;
import nl.renmelix.adapters.TeamItemDataProvider;
import nl.renmelix.adapters.TeamsRecycleAdapter;
import nl.renmelix.decorators.SimpleItemDecoration;
import nl.renmelix.state.RankingsState;
import nl.renmelix.utils.LogUtils;
import nl.renmelix.wk2014_base.R;

public class RankingRecycleFragment extends NewStandardRecycleFragment<RankingsState, TeamItemDataProvider> {

    private static final String TAG = LogUtils.makeLogTag(RankingRecycleFragment.class);

    public static RankingRecycleFragment newInstance(RankingsState state) {
        RankingRecycleFragment fragment = new RankingRecycleFragment();
        fragment.state = state;
        return fragment;
    }

    @Override
    protected void onSetAdapter(AbstractRecycleAdapter<TeamItemDataProvider, ? extends AbstractRecycleAdapter.ViewHolder> adapter, RecyclerView recyclerView) {
        super.onSetAdapter(adapter, recyclerView);
        recyclerView.addItemDecoration(new SimpleItemDecoration(recyclerView.getContext(),
                R.dimen.keyline_3,
                R.dimen.keyline_1));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setAdapter(new TeamsRecycleAdapter());

        // Loads without a loading indicator; notifyLoaded is true, so an empty ranking shows the
        // empty view.
        reloadData(true, false);
    }
}
