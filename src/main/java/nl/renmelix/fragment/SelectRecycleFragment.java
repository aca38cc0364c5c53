/*
 * Lists one level of choices for a SelectActivity and passes each tapped row to that activity.
 * Rows come from the state through reloadData rather than a fetch. When the state enables search,
 * the adapter's rows are cut down to the competition and team rows whose text contains the filter,
 * ignoring case. setFilter stores new text and reloads.
 */
package nl.renmelix.fragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.renmelix.adapters.AbstractRecycleAdapter;
import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.adapters.SelectRecycleAdapter;
import nl.renmelix.state.SelectState;
import nl.renmelix.wk2014_base.R;
import nl.renmelix.wk2014_base.SelectActivity;

import org.apache.commons.lang3.StringUtils;

/**
 * One level of a SelectActivity. A tapped row goes to SelectActivity.onItemSelected. A search
 * state keeps only the competition and team rows whose name contains the filter text.
 */
public class SelectRecycleFragment extends NewStandardRecycleFragment<SelectState, ItemDataProvider> {

    /**
     * The search text; null or empty shows every row.
     */
    private String filter;

    public static SelectRecycleFragment newInstance(SelectState state) {
        SelectRecycleFragment fragment = new SelectRecycleFragment();
        fragment.state = state;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (state.enableSearch) {
            // An empty list then reads as a search with no results.
            emptyTitleResId = R.string.search_empty;
        }
    }

    @Override
    protected void onSetAdapter(AbstractRecycleAdapter<ItemDataProvider, ? extends AbstractRecycleAdapter.ViewHolder> adapter, RecyclerView recyclerView) {
        super.onSetAdapter(adapter, recyclerView);
        recyclerView.addItemDecoration(new SelectRecycleAdapter.SelectDecoration(recyclerView.getContext(), 0, 0));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SelectRecycleAdapter adapter = new SelectRecycleAdapter(getActivity());
        adapter.setOnItemSelectedListener(item -> {
            FragmentActivity activity = getActivity();
            // The activity is checked on each tap, since by then the fragment may no longer be
            // attached.
            if (activity instanceof SelectActivity) {
                ((SelectActivity<?>) activity).onItemSelected(item);
            }
        });
        setAdapter(adapter);

        reloadData(true, false);
    }

    public void setFilter(String text) {
        filter = text;
        // Before the adapter exists the text is only stored, and the first reload in
        // onActivityCreated applies it.
        if (mAdapter != null) {
            reloadData(true, false);
        }
    }

    @Override
    protected void onItemsSet() {
        if (state.enableSearch && StringUtils.isNotEmpty(filter)) {
            List<ItemDataProvider> matches = new ArrayList<>();
            for (ItemDataProvider item : mAdapter.getItems()) {
                // Matches on toString, so the filter "ned" keeps a team row whose text is
                // "Nederland"; rows of any other type are dropped.
                if ((item instanceof SelectRecycleAdapter.CompetitionItemDataProvider
                        || item instanceof SelectRecycleAdapter.TeamItemDataProvider)
                        && StringUtils.containsIgnoreCase(item.toString(), filter)) {
                    matches.add(item);
                }
            }
            mAdapter.setItems(matches);
            mAdapter.notifyDataSetChanged();
        }
    }
}
