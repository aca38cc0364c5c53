/*
 * Shows the details of one match, whose MatchItemDataProvider serves as the fragment's state.
 * onActivityCreated creates the open-section set, sets up a banner ad, installs the adapter and
 * loads the rows. Each resume refetches the match and registers a local broadcast receiver for
 * live-match updates, which triggers the same refetch; the receiver is unregistered on pause. A
 * banner ad row is inserted after the match row. A string-keyed set records which sections are
 * marked selected.
 */
package nl.renmelix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import nl.renmelix.adapters.AbstractRecycleAdapter;
import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.adapters.MatchDetailRecycleAdapter;
import nl.renmelix.adapters.MatchItemDataProvider;
import nl.renmelix.utils.LogUtils;
import nl.renmelix.wk2014_base.AdManager;
import nl.renmelix.wk2014_base.FootballApplication;
import nl.renmelix.wk2014_base.R;

public class MatchDetailRecycleFragment extends NewStandardRecycleFragment<MatchItemDataProvider, ItemDataProvider> {
    private static final String TAG = LogUtils.makeLogTag(MatchDetailRecycleFragment.class);
    /**
     * Created in onActivityCreated, so the section methods below must not be called before then.
     * Using a TreeSet keeps the keys sorted.
     */
    private Set<String> openSections;
    private Side side = Side.LEFT;
    private boolean initialLayoutComplete = false;
    /**
     * Every live-update broadcast triggers a refetch.
     */
    private BroadcastReceiver onRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateData();
        }
    };

    public enum Side {LEFT, RIGHT}

    public boolean isSectionSelected(String key) {
        return openSections.contains(key);
    }

    public void setSectionSelected(String key, boolean selected) {
        if (selected) {
            // Adding a key that is already present, or removing one that is absent, changes
            // nothing.
            openSections.add(key);
        } else {
            openSections.remove(key);
        }
    }

    public static MatchDetailRecycleFragment newInstance(@NonNull MatchItemDataProvider item) {
        MatchDetailRecycleFragment fragment = new MatchDetailRecycleFragment();
        // The item becomes the fragment state directly.
        fragment.state = item;
        return fragment;
    }

    @Override
    protected int contentLayout() {
        return R.layout.fragment_recycle_standard;
    }

    @Override
    protected void onBeforeItemsSet(List<ItemDataProvider> items) {
        super.onBeforeItemsSet(items);
        insertAd(items);
    }

    /**
     * Index of the match row, or -1 if there is none.
     */
    private int mainPosition(List<ItemDataProvider> items) {
        // The first row of TYPE_MATCH wins.
        for (int i = 0; i < items.size(); i++) {
            int type = items.get(i).type;
            if (type == MatchDetailRecycleAdapter.TYPE_MATCH) {
                return i;
            }
        }

        return -1;
    }

    private void insertAd(List<ItemDataProvider> items) {
        if (items != null && items.size() > 0 && adView != null) {
            // Ad goes right after the match row. Without one, -1 + 1 puts it at index 0.
            items.add(Math.max(mainPosition(items) + 1, 0), new AbstractRecycleAdapter.AdItemDataProvider(MatchDetailRecycleAdapter.TYPE_AD, adView));
        }
    }

    @Override
    protected void onSetAdapter(AbstractRecycleAdapter<ItemDataProvider, ? extends AbstractRecycleAdapter.ViewHolder> adapter,
                                RecyclerView recyclerView) {
        super.onSetAdapter(adapter, recyclerView);

        // The decoration gets the application context, not the recycler view's context.
        recyclerView.addItemDecoration(new MatchDetailRecycleAdapter.MatchItemDecoration(FootballApplication.getContext(), 0, 0));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The set is recreated each time this runs, so sections start unselected.
        openSections = new TreeSet<>();
        final FragmentActivity activity = getActivity();

        if (AdManager.adInstance().shouldShowAdBanner(activity)) {
            if (state != null) {
                if (AdManager.adInstance().canServeAds()) {
                    if (adView == null && activity != null) {
                        adView = AdManager.adInstance().createBannerAd(activity, state.pageIndex());
                    }
                    mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                        if (!initialLayoutComplete) {
                            // The load happens once, on the first layout, and fetches the activity
                            // again at that moment.
                            AdManager.adInstance().loadAd(getActivity(), mRecyclerView, adView);
                            initialLayoutComplete = true;
                        }
                    });
                }
            }
        }

        // The adapter is installed before the first load, which neither notifies nor scrolls.
        setAdapter(new MatchDetailRecycleAdapter(activity));
        reloadData(false, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FragmentActivity parent = getActivity();
        if (adView != null && parent != null) {
            adView = AdManager.adInstance().createBannerAd(parent, state.pageIndex());
        }
    }

    private void updateData() {
        // On success, rows are reloaded only if the fragment is resumed, its UI is active and it
        // is visible; otherwise the refresh is just logged. Errors go to
        // showMessageWhenErrorIgnoreAuth.
        state.fetch(this, (e, params) -> {
            if (e == null) {
                if (isResumed() && isFragmentUIActive() && isVisible()) {
                    reloadData(false, false, params);
                } else {
                    LogUtils.LOGI(TAG, "NOT VISIBLE");
                }
            } else {
                showMessageWhenErrorIgnoreAuth.onCallback(e);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches fresh data on every resume, then starts listening for live-match updates.
        updateData();
        LocalBroadcastManager.getInstance(FootballApplication.getContext()).registerReceiver(onRefreshReceiver, new IntentFilter(FootballApplication.ON_UPDATE_LIVE_MATCHES));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration in onResume, so no broadcasts arrive while paused.
        LocalBroadcastManager.getInstance(FootballApplication.getContext()).unregisterReceiver(onRefreshReceiver);
    }

    public Set<String> getOpenSections() {
        return openSections;
    }

    public Side getSide() {
        return side;
    }

    public void setSide(Side side) {
        this.side = side;
    }
}
