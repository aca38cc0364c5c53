package nl.renmelix.wk2014_base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Map;

import nl.renmelix.adapters.MatchItemDataProvider;
import nl.renmelix.adapters.SchemaRecycleAdapter;
import nl.renmelix.data.LiveDataManager;

/**
 * Opens the match a push message is about (data key "mid", e.g. "mid_101").
 */
public class MatchNotificationActivity extends MatchRecycleActivity {

    /**
     * Null when the message names no match.
     */
    public static Intent newIntent(Context context, Map<String, String> data) {
        String mid = data == null ? null : data.get("mid");
        if (StringUtils.isEmpty(mid)) {
            return null;
        }
        Intent intent = new Intent(context, MatchNotificationActivity.class);
        intent.putExtra("mid", mid);
        return intent;
    }

    @Override
    protected void readBundle(Bundle bundle) {
        super.readBundle(bundle);
        String mid = bundle.getString("mid");
        if (items == null && mid != null) {
            MatchItemDataProvider item = new MatchItemDataProvider(SchemaRecycleAdapter.TYPE_MATCH);
            item.matchId = mid;
            item.update(LiveDataManager.getInstance().getLiveResultData().result(mid));
            items = new ArrayList<>();
            items.add(item);
        }
    }
}
