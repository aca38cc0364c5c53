/*
 * Shows one season's standings table: it sets a standings adapter with a plain divider decoration
 * and then fetches the rows, showing any error as a message.
 */
package nl.renmelix.fragment;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import nl.renmelix.adapters.AbstractRecycleAdapter;
import nl.renmelix.adapters.StandingsItemDataProvider;
import nl.renmelix.adapters.StandingsRecycleAdapter;
import nl.renmelix.decorators.SimpleItemDecoration;
import nl.renmelix.state.TableState;

/**
 * Standings of one season: shows the cached rows at once, then fetches the standings.
 */
public class StandingsRecycleFragment extends NewStandardRecycleFragment<TableState, StandingsItemDataProvider> {

    public static StandingsRecycleFragment newInstance(TableState state) {
        StandingsRecycleFragment fragment = new StandingsRecycleFragment();
        fragment.state = state;
        return fragment;
    }

    @Override
    protected void onSetAdapter(AbstractRecycleAdapter<StandingsItemDataProvider, ? extends AbstractRecycleAdapter.ViewHolder> adapter, RecyclerView recyclerView) {
        super.onSetAdapter(adapter, recyclerView);
        // Added in onSetAdapter so the divider applies to the list the adapter is attached to.
        recyclerView.addItemDecoration(new SimpleItemDecoration(recyclerView.getContext(), 0, 0));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is set before the fetch so the results have somewhere to go.
        setAdapter(new StandingsRecycleAdapter());
        fetch(showMessageWhenError);
    }
}
