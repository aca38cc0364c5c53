/*
 * Shows a list whose items come from a parcelable state object and keeps an empty view in step
 * with them. fetchWithArgs asks the state to fetch and then, in its callback, calls reloadData.
 * reloadData starts a NewLoaderTask, which calls state.getData in doInBackground and, in onReady,
 * pushes the result into the adapter and calls checkEmpty. setAdapter uses mRecyclerView, so it
 * must run after onViewCreated. The state is written to the bundle under "state" and read back
 * from it in readBundle.
 */
package nl.renmelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import nl.renmelix.activity.StandardActivity;
import nl.renmelix.adapters.AbstractRecycleAdapter;
import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.state.FetchCallBack;
import nl.renmelix.state.FragmentState;
import nl.renmelix.utils.Callback;
import nl.renmelix.utils.LogUtils;
import nl.renmelix.utils.WeakLoaderTask;
import nl.renmelix.wk2014_base.R;

public abstract class NewStandardRecycleFragment<S extends FragmentState<List<T>>, T extends ItemDataProvider> extends StandardFragment implements Reloadable {

    private static final String TAG = LogUtils.makeLogTag(NewStandardRecycleFragment.class);
    /**
     * Zero means the layout's own empty title is kept, because setupEmptyView skips any id that is
     * 0; the same holds for the description id below.
     */
    protected int emptyTitleResId = 0;
    protected int emptyDescriptionResId = 0;

    /**
     * Subclasses assign this in their newInstance factories, and it is restored from the bundle.
     * fetchWithArgs dereferences it without a null check.
     */
    public S state;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("state", this.state);
    }

    @Override
    protected void readBundle(Bundle bundle) {
        this.state = bundle.getParcelable("state");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container, Bundle savedInstanceState) {
        // The inherited view is kept when there is one; only a null result leads to inflating
        // contentLayout(), with attachToRoot false.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            view = inflater.inflate(contentLayout(), container, false);
        }
        return view;
    }

    /**
     * An override must still provide android.R.id.list, because onViewCreated calls
     * setHasFixedSize on it without checking for null.
     */
    protected int contentLayout() {
        return R.layout.fragment_recycle_standard;
    }

    RecyclerView mRecyclerView;
    LinearLayoutManager mLayoutManager;
    protected AbstractRecycleAdapter<T, ? extends AbstractRecycleAdapter.ViewHolder> mAdapter;

    private View mEmptyView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(android.R.id.list);
        mRecyclerView.setHasFixedSize(true);
        // This may be null; setEmptyVisibility checks for that before using it.
        mEmptyView = view.findViewById(android.R.id.empty);
    }

    /**
     * If the host is a StandardActivity that reports canShowEmptyView, visibility is delegated to
     * it and the fragment's own view is left untouched.
     */
    private void setEmptyVisibility(boolean visible) {
        FragmentActivity fa = getActivity();
        if (fa instanceof StandardActivity) {
            StandardActivity activity = (StandardActivity) fa;
            if (activity.canShowEmptyView()) {
                // The activity shows its own empty view
                activity.setEmptyVisibility(visible);
                return;
            }
        }

        // Otherwise use the fragment's empty view
        if (mEmptyView != null) {
            if (visible) {
                // The title and description texts are applied only when the view is being shown,
                // not when it is hidden.
                setupEmptyView(mEmptyView);
            }
            mEmptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setupEmptyView(View emptyView) {
        if (isFragmentUIActive()) {
            final TextView emptyTitle = emptyView.findViewById(R.id.empty_title);
            if (emptyTitle != null && emptyTitleResId != 0) {
                emptyTitle.setText(getResources().getString(emptyTitleResId));
            }
            final TextView emptyDescription = emptyView.findViewById(R.id.empty_description);
            if (emptyDescription != null && emptyDescriptionResId != 0) {
                emptyDescription.setText(getResources().getString(emptyDescriptionResId));
            }
        }
    }

    /**
     * With force, the empty view is shown or hidden to match the items. Without force, it can only
     * be hidden: a zero-item result leaves a hidden empty view hidden. Nothing happens while
     * mAdapter is null.
     */
    void checkEmpty(boolean force) {
        boolean empty = true;
        if (mAdapter != null) {
            List<T> items = mAdapter.getItems();
            empty = items == null || items.isEmpty();
            if (force){
                setEmptyVisibility(empty);
            } else if (!empty) {
                setEmptyVisibility(false);
            }
        }
    }

    @Override
    public boolean canViewScrollUp() {
        if (mLayoutManager != null) {
            View firstItemView = mLayoutManager.getChildAt(0);
            return (mLayoutManager.getChildCount() > 0
                    && (mLayoutManager.findFirstVisibleItemPosition() > 0
                    || (firstItemView != null && firstItemView.getTop() < mRecyclerView.getPaddingTop())));
        }
        return false;
    }

    /**
     * Needs mRecyclerView, so this must run after onViewCreated. onSetAdapter runs before the
     * adapter is attached, so decorations and touch helpers added there are already in place when
     * the adapter is set.
     */
    public void setAdapter(AbstractRecycleAdapter<T, ? extends AbstractRecycleAdapter.ViewHolder> adapter) {
        mAdapter = adapter;

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter.setFragment(this);
        onSetAdapter(adapter, mRecyclerView);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * full shows the loading indicator around the fetch. It also makes the follow-up reload pass
     * notify and progress as true, so checkEmpty can show the empty view; with false, checkEmpty
     * can only hide it.
     */
    public void fetchWithArgs(final Callback<Throwable> callback, final boolean full, final Object... args) {

        LogUtils.LOGI(TAG, "FETCHING Fetching for " + state);

        if (full) {
            startLoading(true);
        }

        // The hash is captured before fetching and compared again in the callback. If the state
        // changed in the meantime, the result is logged and dropped.
        final int hash = state.hashForState(this);
        state.fetch(this, new FetchCallBack() {
            public void onCallback(Throwable error, Object... params) {

                if (hash == NewStandardRecycleFragment.this.state.hashForState(NewStandardRecycleFragment.this)) {
                    if (full) {
                        stopLoading(true);
                    }
                    if (error != null) {
                        // On error, the list is still reloaded from getData with notify and
                        // progress enabled, so the empty view can appear; after that the error
                        // goes to the caller.
                        reloadData(true, true, params);
                        callback.onCallback(error);
                    } else {
                        reloadData(full, full, params);
                        callback.onCallback(null);
                    }
                } else {
                    LogUtils.LOGI(TAG, "FETCHING State not valid anymore");
                }
            }

            // Exposes the varargs given to fetchWithArgs to the state's fetch.
            public Object[] args() {
                return args;
            }
        });
    }

    /**
     * Passes no extra args; the one-argument overload below defaults full to true.
     */
    public final void fetch(Callback<Throwable> callback, boolean full){
        fetchWithArgs(callback, full);
    }

    public void fetch(Callback<Throwable> callback){
        fetch(callback, true);
    }

    @SuppressWarnings("unchecked")
    public void reloadData(boolean notifyLoaded, boolean showProgress, Object... params){
        // getData runs in the background with params passed through; notifyLoaded later becomes
        // checkEmpty's force flag, and showProgress drives the loading indicator.
        new NewLoaderTask(state, this, notifyLoaded, showProgress).execute(params);
    }

    @Override
    public void notifyRefetch(Callback<Throwable> callback) {
        fetch(callback);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // mAdapter is kept after the view is destroyed, so its item listener is cleared here.
        if (mAdapter != null) {
            mAdapter.setOnItemSelectedListener(null);
        }
    }

    public AbstractRecycleAdapter<T, ? extends AbstractRecycleAdapter.ViewHolder> getAdapter() {
        return mAdapter;
    }

    /**
     * Hook for subclasses, called from setAdapter after the layout manager is set and before the
     * adapter is attached.
     */
    protected void onSetAdapter(AbstractRecycleAdapter<T, ? extends AbstractRecycleAdapter.ViewHolder> adapter, RecyclerView recyclerView){}

    /**
     * Called from the loader's onReady with the new list, before it is set on the adapter.
     */
    protected void onBeforeItemsSet(List<T> items) {
    }

    protected void onItemsSet() {
    }

    /**
     * Runs state.getData off the main thread. Its callbacks receive the fragment as reference, and
     * notifyLoaded and showProgress come from reloadData.
     */
    protected static class NewLoaderTask<S extends FragmentState<List<T>>, T extends ItemDataProvider, F extends NewStandardRecycleFragment<S, T>> extends WeakLoaderTask<Object, F, List<T>> {
        boolean notifyLoaded = false;
        boolean showProgress = false;
        S state;

        NewLoaderTask(S state, F fragment, boolean notifyLoaded, boolean showProgress) {
            super(fragment);
            this.state = state;
            this.notifyLoaded = notifyLoaded;
            this.showProgress = showProgress;
        }

        NewLoaderTask(S state, F fragment, boolean notifyLoaded) {
            this(state, fragment, notifyLoaded, false);
        }

        @SafeVarargs
        @Override
        protected final List<T> doInBackground(Object... params) {
            // A null state yields an empty list, so onReady still clears the adapter and runs
            // checkEmpty.
            return state == null ? Collections.emptyList() : state.getData(getReference(), params);
        }

        @Override
        public void onReady(F reference, List<T> result) {
            // A null result leaves the adapter untouched, but the progress indicator is still
            // stopped.
            if (result != null) {
                onBeforeItemsSet(reference, result);
                reference.mAdapter.setItems(result);
                reference.mAdapter.notifyDataSetChanged();
                onItemsSet(reference);
                // notifyLoaded acts as the force flag, so only a notifying reload can reveal the
                // empty view.
                reference.checkEmpty(notifyLoaded);
            }
            if (showProgress) {
                reference.stopLoading(false);
            }
        }

        void onBeforeItemsSet(F reference, List<T> result) {
            reference.onBeforeItemsSet(result);
        }

        protected void onItemsSet(F reference) {
            reference.onItemsSet();
        }

        @Override
        public void onStart(F reference) {
            // Paired with stopLoading in onReady and onAbort, and only when showProgress was
            // requested.
            if (showProgress) {
                reference.startLoading(true);
            }
        }

        @Override
        public void onAbort(F reference) {
            if (showProgress) {
                reference.stopLoading(false);
            }
        }
    }
}
