/*
 * Shows the member ranking of a pool and loads further pages as the user scrolls. A scroll
 * listener requests the next page once the last visible row is within five rows of the end. While
 * that request runs, the loadingMore flag makes reloadData append the page instead of replacing
 * the list. The flag also blocks a second page request or a refresh until the page callback clears
 * it.
 */
package nl.renmelix.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.renmelix.adapters.AbstractRecycleAdapter;
import nl.renmelix.adapters.MemberRankingsRecycleAdapter;
import nl.renmelix.adapters.UserRankingItemDataProvider;
import nl.renmelix.state.PoolMembersState;

/**
 * Ranking of the members of one pool. The first page comes with the fetch; further pages are
 * fetched when the list is scrolled near its end and appended while the state has a next page.
 */
public class MemberRankingsRecycleFragment extends NewStandardRecycleFragment<PoolMembersState, UserRankingItemDataProvider> {

    /**
     * Set from a page request until its callback runs, and switches reloadData to append mode.
     */
    private boolean loadingMore = false;

    public static MemberRankingsRecycleFragment newInstance(PoolMembersState state) {
        MemberRankingsRecycleFragment fragment = new MemberRankingsRecycleFragment();
        fragment.state = state;
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setAdapter(new MemberRankingsRecycleAdapter(state.myId()));
        fetch(showMessageWhenError);
    }

    @Override
    protected void onSetAdapter(AbstractRecycleAdapter<UserRankingItemDataProvider, ? extends AbstractRecycleAdapter.ViewHolder> adapter,
                                RecyclerView recyclerView) {
        super.onSetAdapter(adapter, recyclerView);
        recyclerView.addItemDecoration(new MemberRankingsRecycleAdapter.PoolRankinsItemDecoration(recyclerView.getContext(), 0, 0));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                loadMoreWhenNeeded();
            }
        });
    }

    private void loadMoreWhenNeeded() {
        int count = mAdapter.getItemCount();
        // Example: with 40 rows and last visible position 35, 35 >= 40 - 5, so the next page is
        // requested; an empty list never triggers a request.
        if (!loadingMore && state.hasNext() && count > 0 && mLayoutManager.findLastVisibleItemPosition() >= count - 5) {
            UserRankingItemDataProvider last = mAdapter.getItem(count - 1);
            loadingMore = true;
            // The next page starts after the last row's index, so 49 gives 50; a negative index
            // falls back to the row count.
            fetchWithArgs(e -> loadingMore = false, false, last.index >= 0 ? last.index + 1 : count, null);
        }
    }

    /**
     * A next page is appended (animated, so the adapter tracks the user's row); otherwise the list
     * is replaced.
     */
    @Override
    public void reloadData(boolean notifyLoaded, boolean showProgress, Object... params) {
        if (loadingMore) {
            // The page is appended after the current last row, so rows loaded earlier stay where
            // they are.
            List<UserRankingItemDataProvider> items = state.getData(this, params);
            if (items != null && !items.isEmpty()) {
                mAdapter.insert(items, mAdapter.getItemCount(), true);
            }
        } else {
            super.reloadData(notifyLoaded, showProgress, params);
        }
    }

    public void refresh() {
        // Skipped while a page is loading, since that reload would be taken as an appended page.
        if (mAdapter != null && !loadingMore) {
            fetch(ignoreMessageWhenError, false);
        }
    }
}
