package nl.renmelix.wk2014_base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

import nl.renmelix.activity.StandardActivity;
import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.CompetitionsInfo;
import nl.renmelix.data.LiveResultData;
import nl.renmelix.fragment.LiveRecycleFragment;
import nl.renmelix.fragment.StandardFragment;
import nl.renmelix.fragment.TeamPlayersRecycleFragment;
import nl.renmelix.state.PageState;
import nl.renmelix.state.TeamPlayersState;
import nl.renmelix.state.TeamSchemaState;
import nl.renmelix.state.TeamState;

/**
 * Teams tab for the selected team: its matches over all seasons, its squad and trophies, and one
 * page per season of the team. The bell follows the team in push notifications.
 */
public class TeamActivity extends StandardActivity {

    private final List<PageState> states = new ArrayList<>();
    private long generation = 0;
    private String tid;
    private ViewPager2 pager;
    private FragmentStateAdapter adapter;

    public static Intent newIntent(Context context) {
        return new Intent(context, TeamActivity.class);
    }

    @Override
    protected int getBottomMenuItem() {
        return R.id.action_teams;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emptyTitleResId = R.string.empty_message_teams;
        emptyDescriptionResId = R.string.empty_message_teams_detail;
        findViewById(android.R.id.empty).setOnClickListener(v -> SelectTeamActivity.show(this));

        getLayoutInflater().inflate(R.layout.pager_tabs, findViewById(R.id.fragment_container), true);
        pager = findViewById(R.id.pager);
        adapter = new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                PageState state = states.get(position);
                if (state instanceof TeamPlayersState) {
                    return TeamPlayersRecycleFragment.newInstance((TeamPlayersState) state);
                }
                if (state instanceof TeamState) {
                    return LiveRecycleFragment.newInstance((TeamState) state);
                }
                return LiveRecycleFragment.newInstance((TeamSchemaState) state);
            }

            @Override
            public int getItemCount() {
                return states.size();
            }

            // Ids change with every reload, so a new team gets new fragments.
            @Override
            public long getItemId(int position) {
                return generation * 1000 + position;
            }

            @Override
            public boolean containsItem(long itemId) {
                return itemId / 1000 == generation && itemId % 1000 < states.size();
            }
        };
        pager.setAdapter(adapter);
        new TabLayoutMediator(findViewById(R.id.tabs), pager, (tab, position) -> {
            PageState state = states.get(position);
            tab.setText(state instanceof TeamState ? getString(R.string.matches_label) :
                    state instanceof TeamSchemaState ? state.headerSubTitle() : state.pageTitle(this));
        }).attach();
        loadPages();
    }

    private void loadPages() {
        tid = FootballApplication.getApplication().getSelectedTeam();
        states.clear();
        generation++;
        if (tid != null) {
            TeamState teamState = new TeamState(tid);
            states.add(teamState);
            states.add(new TeamPlayersState(tid, 1));

            CommonDataManager cdm = CommonDataManager.getInstance();
            CompetitionsInfo ci = cdm.competitionsInfo();
            List<String> sids = cdm.teamsSeasonsInfo().sidsByTid(tid);
            if (sids != null) {
                sids.retainAll(ci.sidsForCids(ci.allCids()));
                for (String sid : sids) {
                    states.add(new TeamSchemaState(ci.cidForSid(sid), sid, tid, teamState.headerImage(), teamState.headerTitle()));
                }
            }

            setToolbarTitle(teamState.headerTitle());
            setToolbarSubTitle(teamState.headerSubTitle());
            if (teamState.headerImage() != null) {
                setToolbarImage(teamState.headerImage(), null, 0);
            }
        } else {
            setToolbarTitle(getString(R.string.teams_menu_label));
        }
        adapter.notifyDataSetChanged();
        findViewById(R.id.tabs).setVisibility(states.isEmpty() ? View.GONE : View.VISIBLE);
        setEmptyVisibility(states.isEmpty());
        updateFavoriteButton();
    }

    @Override
    protected boolean hasFavorite() {
        return tid != null;
    }

    @Override
    protected boolean isFavorite() {
        return Preferences.containsFavoriteTeam(this, tid);
    }

    @Override
    protected void addAsFavorite() {
        Preferences.addNotificationTid(this, tid);
    }

    @Override
    protected void removeAsFavorite() {
        Preferences.removeNotificationTid(this, tid);
    }

    @Override
    protected void onUpdateLiveData(LiveResultData data, boolean fromBackground) {
        super.onUpdateLiveData(data, fromBackground);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LiveRecycleFragment) {
                ((LiveRecycleFragment<?>) fragment).refresh();
            }
        }
    }

    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("f" + adapter.getItemId(pager.getCurrentItem()));
        return fragment instanceof StandardFragment && ((StandardFragment) fragment).canViewScrollUp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            loadPages();
        }
    }
}
