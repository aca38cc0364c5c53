/*
 * Lists the user's notification subscriptions and lets competition and team rows be deleted by
 * swiping. A delete removes the key from Preferences. It then either drops the row or, when that
 * row was the last of its type, resets the adapter and reloads the whole list from the state. The
 * adapter is created in onActivityCreated and filled through reloadData, without a fetch.
 */
package nl.renmelix.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import nl.renmelix.adapters.AbstractRecycleAdapter;
import nl.renmelix.adapters.NotificationRecycleAdapter;
import nl.renmelix.state.NotificationsState;
import nl.renmelix.utils.LogUtils;
import nl.renmelix.wk2014_base.Preferences;
import nl.renmelix.wk2014_base.R;

public class NotificationsRecycleFragment extends NewStandardRecycleFragment<NotificationsState, NotificationRecycleAdapter.NotificationItemDataProvider> implements AbstractRecycleAdapter.SwipeToDeleteCallback.OnDeleteListener {

    private static final String TAG = LogUtils.makeLogTag(NotificationsRecycleFragment.class);

    public static NotificationsRecycleFragment newInstance(NotificationsState state) {
        NotificationsRecycleFragment fragment = new NotificationsRecycleFragment();
        fragment.state = state;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These ids are read by setupEmptyView when the list turns out empty.
        emptyTitleResId = R.string.empty_message_teams;
        emptyDescriptionResId = R.string.empty_message_teams_detail;
    }

    @Override
    protected void onSetAdapter(AbstractRecycleAdapter<NotificationRecycleAdapter.NotificationItemDataProvider, ? extends AbstractRecycleAdapter.ViewHolder> adapter, final RecyclerView recyclerView) {
        super.onSetAdapter(adapter, recyclerView);

        // Added in onSetAdapter, so the decoration is present before the adapter is attached.
        recyclerView.addItemDecoration(new NotificationRecycleAdapter.SelectDecoration(recyclerView.getContext(), 0, 0));

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
                new AbstractRecycleAdapter.SwipeToDeleteCallback(getActivity(), this) {
            @Override
            public boolean canDelete(RecyclerView.ViewHolder viewHolder) {
                int type = viewHolder.getItemViewType();
                // Only competition and team rows can be swiped; rows of any other view type stay in
                // place.
                return type == NotificationRecycleAdapter.TYPE_COMPETITION_ITEM ||
                type == NotificationRecycleAdapter.TYPE_TEAM_ITEM;
            }

        });
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // notifyLoaded is true so an empty result shows the empty view; showProgress is false, so
        // no loading indicator is shown.
        setAdapter(new NotificationRecycleAdapter(getActivity()));

        reloadData(true, false);
    }

    @Override
    public void onItemDelete(int position) {
        Context context = getContext();
        // getContext is null once the fragment is detached; the method returns before touching
        // Preferences or the adapter.
        if (context == null) return;

        NotificationRecycleAdapter.NotificationItemDataProvider item = mAdapter.getItem(position);

        // Rows that are not SelectNotificationItemDataProvider are ignored, even if they were
        // swiped.
        if (item instanceof NotificationRecycleAdapter.SelectNotificationItemDataProvider) {
            NotificationRecycleAdapter.SelectNotificationItemDataProvider selectItem = ((NotificationRecycleAdapter.SelectNotificationItemDataProvider) item);

            if (selectItem.type == NotificationRecycleAdapter.TYPE_COMPETITION_ITEM) {
                Preferences.removeNotificationCid(context, selectItem.key);
                // The count still includes the row being deleted. With one competition row left,
                // the list is reset and rebuilt from the state rather than having a single
                // position removed.
                if (mAdapter.getItemCountOfType(NotificationRecycleAdapter.TYPE_COMPETITION_ITEM) <= 1) {
                    mAdapter.reset();
                    reloadData(true, false);
                } else {
                    mAdapter.remove(position, true);
                }
            }
            if (selectItem.type == NotificationRecycleAdapter.TYPE_TEAM_ITEM) {
                Preferences.removeNotificationTid(context, selectItem.key);
                // Same rule for team rows: the last one triggers a full reset and reload.
                if (mAdapter.getItemCountOfType(NotificationRecycleAdapter.TYPE_TEAM_ITEM) <= 1) {
                    mAdapter.reset();
                    reloadData(true, false);
                } else {
                    mAdapter.remove(position, true);
                }
            }
        }
    }
}
