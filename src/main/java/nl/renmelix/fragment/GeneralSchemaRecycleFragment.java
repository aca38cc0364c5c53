/*
 * Base list fragment for match schedules. Before items are shown, onBeforeItemsSet first computes
 * the preferred scroll position and then inserts a banner ad row at that position. This order
 * matters because insertAd reads preferredPosition. reloadData starts a LoaderTask that can scroll
 * to that position once items are set. In onActivityCreated, the banner is created before the
 * superclass runs, and loading it waits for the recycler view's first global layout.
 */
package nl.renmelix.fragment;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.renmelix.activity.StandardActivity;
import nl.renmelix.adapters.AbstractRecycleAdapter;
import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.adapters.MatchItemDataProvider;
import nl.renmelix.adapters.SchemaRecycleAdapter;
import nl.renmelix.state.FragmentState;
import nl.renmelix.utils.LogUtils;
import nl.renmelix.wk2014_base.AdManager;
import nl.renmelix.wk2014_base.MatchRecycleActivity;
import nl.renmelix.wk2014_base.R;

import org.apache.commons.lang3.time.DateUtils;

public abstract class GeneralSchemaRecycleFragment<S extends FragmentState<List<ItemDataProvider>>> extends
        NewStandardRecycleFragment<S, ItemDataProvider> {
    private static final String TAG = LogUtils.makeLogTag(GeneralSchemaRecycleFragment.class);
    static final int MAX_PAGER_MATCHES = 100;
    /**
     * When positive, a list whose last match lies further in the past than this many weeks prefers
     * the top of the list instead of that match.
     */
    private int scrollDeltaWeeks = 0;
    private int preferredPosition = -1;
    /**
     * Makes the global layout listener load the ad only once.
     */
    private boolean initialLayoutComplete = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Empty-state texts used when there are no matches.
        emptyTitleResId = R.string.empty_message_matches;
        emptyDescriptionResId = R.string.empty_message_matches_detail;
    }

    @Override
    protected void onSetAdapter(AbstractRecycleAdapter<ItemDataProvider, ? extends AbstractRecycleAdapter.ViewHolder> adapter,
                                RecyclerView recyclerView) {
        super.onSetAdapter(adapter, recyclerView);

        // The schedule decoration is added after the superclass has set up the adapter.
        recyclerView.addItemDecoration(new SchemaRecycleAdapter.SchemaItemDecoration(recyclerView.getContext(), 0, 0));
    }

    @Override
    protected void onBeforeItemsSet(List<ItemDataProvider> items) {
        super.onBeforeItemsSet(items);
        calculatePreferredPosition(items);
        insertAd(items);
    }

    @Override
    public void reloadData(boolean notifyLoaded, boolean scrollToPreferred, Object... params) {
        // The second flag decides whether the task scrolls to the preferred position once items
        // are set.
        new LoaderTask<S>(state, this, notifyLoaded, scrollToPreferred).execute(params);
    }

    /**
     * Loader that, once the superclass has set the items, optionally scrolls to the fragment's
     * preferred position, passing direction 0.
     */
    public static class LoaderTask<S extends FragmentState<List<ItemDataProvider>>> extends NewLoaderTask<S, ItemDataProvider, GeneralSchemaRecycleFragment<S>> {
        private boolean scrollToPreferred;

        LoaderTask(S state, GeneralSchemaRecycleFragment<S> instance, boolean notifyLoaded, boolean scrollToPreferred) {
            super(state, instance, notifyLoaded);
            this.scrollToPreferred = scrollToPreferred;
        }

        @Override
        protected void onItemsSet(GeneralSchemaRecycleFragment<S> fragment) {
            super.onItemsSet(fragment);
            if (this.scrollToPreferred) {
                fragment.scrollToPreferredPosition(0);
            }
        }
    }

    void openMatch(int index, ArrayList<MatchItemDataProvider> items) {
        FragmentActivity activity = getActivity();
        // Does nothing once the fragment has no activity, or its activity is finishing or
        // destroyed.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        MatchRecycleActivity.show(((StandardActivity) activity), index, items);

        // The interstitial is requested after the match screen has been started.
        AdManager.adInstance().showInterstitial(activity);
    }

    private void scrollToPreferredPosition(int scrollDirection) {
        // A value of -1 means no preferred position was found, so no scroll happens.
        if (preferredPosition >= 0) {
            mAdapter.scrollToPosition(preferredPosition, scrollDirection);
        }
    }

    private void insertAd(List<ItemDataProvider> items) {
        if (items != null && items.size() > 0 && adView != null) {
            // The ad takes the preferred index, or 0 when there is none, pushing the header down
            // by one. Scrolling to preferredPosition therefore shows the ad directly above that
            // header.
            items.add(Math.max(preferredPosition, 0), new AbstractRecycleAdapter.AdItemDataProvider(SchemaRecycleAdapter.TYPE_AD, adView));
        }
    }

    /**
     * Counts only match rows and ignores headers and other rows. The past-match branch uses this
     * count to recognise the last match in the list.
     */
    private int size(List<ItemDataProvider> items) {
        int size = 0;
        for (ItemDataProvider provider : items) {
            if (provider instanceof MatchItemDataProvider) {
                size++;
            }
        }
        return size;
    }

    /**
     * Picks the last past match, unless a live or upcoming match comes first; a match with no date
     * only updates position. Example: [H0, M1 past, M2 past, H3, M4 tomorrow]. M1 and M2 set
     * position and preferred to 2. M4 is not today and M2 was not today either, so preferred
     * becomes 4. The walk-up then stops at header 3.
     */
    private void calculatePreferredPosition(List<ItemDataProvider> items) {
        int position = -1;
        int size = 0;
        int preferred = -1;

        Date today = new Date();
        int totalSize = size(items);

        for (int i = 0; i < items.size(); i++) {
            ItemDataProvider provider = items.get(i);

            if (provider instanceof MatchItemDataProvider) {
                MatchItemDataProvider matchItemDataProvider = (MatchItemDataProvider) provider;

                if (!matchItemDataProvider.live) {
                    if (matchItemDataProvider.dateTime == null) {
                        position = i;
                        size++;
                    } else if (today.after(matchItemDataProvider.dateTime)) {
                        // This applies only to the last match (size equals totalSize - 1) when it
                        // is older than scrollDeltaWeeks weeks; the list then prefers index 0.
                        if (scrollDeltaWeeks > 0 && size == totalSize - 1 &&
                                DateUtils.addWeeks(today, -scrollDeltaWeeks).after(matchItemDataProvider.dateTime)) {
                            position = 0;
                            preferred = position;
                        } else {
                            position = i;
                            preferred = i;
                        }
                        size++;
                    } else if (i > 0 && position >= 0
                            && !DateUtils.isSameDay(today, matchItemDataProvider.dateTime)) {
                        MatchItemDataProvider previousMatchItemDataProvider = (MatchItemDataProvider) items.get(position);
                        if (previousMatchItemDataProvider == null || previousMatchItemDataProvider.dateTime == null ||
                                !DateUtils.isSameDay(today, previousMatchItemDataProvider.dateTime)) {
                            preferred = i;
                        } else {
                            preferred = position;
                        }
                        break;
                    } else {
                        preferred = i;
                        break;
                    }
                } else {
                    // A live match always wins and ends the search.
                    preferred = i;
                    break;
                }
            }
        }
        // Move up to the header that precedes the preferred match
        while (preferred > 0 && items.get(preferred) instanceof MatchItemDataProvider) {
            --preferred;
        }
        preferredPosition = preferred;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();

        // A banner is set up only when it should be shown, state exists and ads can be served. An
        // existing adView is reused.
        if (AdManager.adInstance().shouldShowAdBanner(activity)) {
            if (state != null) {
                if (AdManager.adInstance().canServeAds()) {
                    if (adView == null && activity != null) {
                        adView = AdManager.adInstance().createBannerAd(activity, state.pageIndex());
                    }
                    // The listener stays registered, but the flag limits the ad load to the first
                    // layout pass.
                    mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                        if (!initialLayoutComplete) {
                            if (activity != null && adView != null) {
                                AdManager.adInstance().loadAd(activity, mRecyclerView, adView);
                            }
                            initialLayoutComplete = true;
                        }
                    });
                }
            }
        }

        // The superclass runs after adView is assigned, so it already sees the banner.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FragmentActivity parent = getActivity();
        if (adView != null && parent != null) {
            // A new banner is built for the new configuration only when one already existed.
            adView = AdManager.adInstance().createBannerAd(parent, state.pageIndex());
        }
    }

    void fetchOnRefresh(boolean useGlobalErrorCallback) {
        // The flag chooses the error callback that shows a message or the one that ignores errors,
        // and is also passed on to fetch.
        fetch(useGlobalErrorCallback ? showMessageWhenError : ignoreMessageWhenError, useGlobalErrorCallback);
    }

    public void setScrollDeltaWeeks(int scrollDeltaWeeks) {
        this.scrollDeltaWeeks = scrollDeltaWeeks;
    }
}
