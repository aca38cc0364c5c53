package nl.renmelix.wk2014_base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import nl.renmelix.activity.StandardFragmentActivity;
import nl.renmelix.fragment.RankingRecycleFragment;
import nl.renmelix.state.RankingsState;
import nl.renmelix.utils.Callback;

/**
 * FIFA world ranking of the men or of the women.
 */
public class FifaRankingActivity extends StandardFragmentActivity<RankingsState, RankingRecycleFragment> {

    public static void show(Context context, RankingsState state) {
        Intent intent = new Intent(context, FifaRankingActivity.class);
        intent.putExtra("state", state);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emptyTitleResId = R.string.empty_message_teams;
        emptyDescriptionResId = R.string.empty_message_teams_detail;
    }

    @Override
    protected RankingRecycleFragment createFragment() {
        return RankingRecycleFragment.newInstance(state);
    }

    @Override
    public void doRefresh(Callback<Throwable> callback) {
        notifyRefetch(callback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
