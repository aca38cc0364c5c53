package nl.renmelix.wk2014_base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;

import nl.renmelix.activity.StandardActivity;
import nl.renmelix.adapters.MatchItemDataProvider;
import nl.renmelix.fragment.MatchDetailRecycleFragment;
import nl.renmelix.fragment.StandardFragment;

/**
 * Match details, one page per match; swiping moves to the neighbouring matches of the list the
 * match was opened from.
 */
public class MatchRecycleActivity extends StandardActivity {

    protected ArrayList<MatchItemDataProvider> items;
    protected int index;
    private ViewPager2 pager;

    public static Intent newIntent(Context context, int index, ArrayList<MatchItemDataProvider> items) {
        Intent intent = new Intent(context, MatchRecycleActivity.class);
        intent.putExtra("index", index);
        intent.putParcelableArrayListExtra("matches", items);
        return intent;
    }

    public static void show(StandardActivity activity, int index, ArrayList<MatchItemDataProvider> items) {
        activity.startActivity(newIntent(activity, index, items));
    }

    @Override
    protected void readBundle(Bundle bundle) {
        super.readBundle(bundle);
        items = bundle.getParcelableArrayList("matches");
        index = bundle.getInt("index");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("matches", items);
        outState.putInt("index", index);
    }

    @Override
    protected boolean isTopLevelActivity() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (items == null) {
            items = new ArrayList<>();
        }

        getLayoutInflater().inflate(R.layout.pager_tabs, findViewById(R.id.fragment_container), true);
        findViewById(R.id.tabs).setVisibility(View.GONE);
        pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return MatchDetailRecycleFragment.newInstance(items.get(position));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
        pager.setCurrentItem(index, false);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                index = position;
                updateTitle();
            }
        });
        updateTitle();
    }

    private void updateTitle() {
        MatchItemDataProvider match = index < items.size() ? items.get(index) : null;
        if (match != null && match.dateTime != null) {
            setToolbarTitle(DateUtils.formatDateTime(this, match.dateTime.getTime(),
                    DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE));
        }
    }

    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("f" + index);
        return fragment instanceof StandardFragment && ((StandardFragment) fragment).canViewScrollUp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
