package nl.renmelix.wk2014_base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import nl.renmelix.activity.StandardFragmentActivity;
import nl.renmelix.fragment.NotificationsRecycleFragment;
import nl.renmelix.state.NotificationsState;
import nl.renmelix.utils.Callback;

/**
 * The followed competitions and teams; a swipe removes one, which renews the push registration
 * through the preference listener of FootballApplication.
 */
public class NotificationsActivity extends StandardFragmentActivity<NotificationsState, NotificationsRecycleFragment> {

    public static void show(Context context) {
        Intent intent = new Intent(context, NotificationsActivity.class);
        intent.putExtra("state", new NotificationsState());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emptyTitleResId = R.string.empty_message_teams;
        emptyDescriptionResId = R.string.empty_message_teams_detail;
    }

    @Override
    protected NotificationsRecycleFragment createFragment() {
        return NotificationsRecycleFragment.newInstance(state);
    }

    @Override
    public void doRefresh(Callback<Throwable> callback) {
        notifyRefetch(callback);
    }
}
