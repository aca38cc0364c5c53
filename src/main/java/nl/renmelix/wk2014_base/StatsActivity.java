package nl.renmelix.wk2014_base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.renmelix.activity.StandardFragmentActivity;
import nl.renmelix.adapters.SheetRecycleAdapter;
import nl.renmelix.fragment.StatsRecycleFragment;
import nl.renmelix.state.StatsState;
import nl.renmelix.utils.Callback;

/**
 * Statistics of a competition season, one stat category at a time; the category is picked in a
 * bottom sheet (SheetRecycleAdapter). The categories are the keys of the season's stats document.
 */
public class StatsActivity extends StandardFragmentActivity<StatsState, StatsRecycleFragment> {

    private final List<String> statTypes = new ArrayList<>();

    public static void show(Context context, String cid, String sid) {
        Intent intent = new Intent(context, StatsActivity.class);
        intent.putExtra("state", new StatsState(cid, sid, null, 0));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emptyTitleResId = R.string.empty_message_stats;
        emptyDescriptionResId = R.string.empty_message_stats_detail;
        loadStatTypes(showMessageWhenError);
    }

    @Override
    protected StatsRecycleFragment createFragment() {
        return StatsRecycleFragment.newInstance(state);
    }

    @SuppressWarnings("unchecked")
    private void loadStatTypes(Callback<Throwable> callback) {
        state.fetch(null, (error, values) -> {
            if (!isActive()) {
                return;
            }
            statTypes.clear();
            if (values != null && values.length > 0 && values[0] instanceof Map) {
                statTypes.addAll(((Map<String, Object>) values[0]).keySet());
            }
            if (state.statType == null && !statTypes.isEmpty()) {
                selectStatType(0);
            }
            callback.onCallback(error);
        });
    }

    private void selectStatType(int index) {
        state = new StatsState(state.cid, state.sid, statTypes.get(index), index);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, createFragment())
                .commit();
        updateToolbarTitle();
    }

    @Override
    protected void updateToolbarTitle() {
        setToolbarTitle(state.headerTitle());
        setToolbarSubTitle(state.statType == null ? state.headerSubTitle() : state.pageTitle(this));
    }

    @Override
    public void doRefresh(Callback<Throwable> callback) {
        notifyRefetch(callback);
    }

    private void showCategories() {
        List<SheetRecycleAdapter.SheetItemDataProvider> items = new ArrayList<>();
        for (int i = 0; i < statTypes.size(); i++) {
            items.add(new SheetRecycleAdapter.SheetItemDataProvider(R.drawable.ic_ball_small,
                    String.valueOf(new StatsState(state.cid, state.sid, statTypes.get(i), i).pageTitle(this))));
        }
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        SheetRecycleAdapter adapter = new SheetRecycleAdapter();
        adapter.setItems(items);
        adapter.setOnItemSelectedListener(item -> {
            dialog.dismiss();
            selectStatType(items.indexOf(item));
        });
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        dialog.setContentView(recyclerView);
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_stats, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.stats_category) {
            showCategories();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
