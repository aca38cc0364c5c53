/*
 * Lists the players of one stat category using a small adapter defined in this file. Each row
 * shows the player's position, the name with the team in brackets, the count and the team crest.
 * The crest is blurred for national teams when the shared CommonDataManager asks for blurred
 * icons.
 */
package nl.renmelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

import nl.renmelix.adapters.AbstractRecycleAdapter;
import nl.renmelix.adapters.StatsItemDataProvider;
import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.TeamsInfo;
import nl.renmelix.state.StatsState;
import nl.renmelix.utils.ImageLoaderUtils;
import nl.renmelix.wk2014_base.R;

/**
 * The players of one stat category: position, team crest, name and count.
 */
public class StatsRecycleFragment extends NewStandardRecycleFragment<StatsState, StatsItemDataProvider> {

    public static StatsRecycleFragment newInstance(StatsState state) {
        StatsRecycleFragment fragment = new StatsRecycleFragment();
        fragment.state = state;
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setAdapter(new StatsRecycleAdapter());
        fetch(showMessageWhenError);
    }

    /**
     * Reuses the pool_rank_value row layout.
     */
    static class StatsRecycleAdapter extends AbstractRecycleAdapter<StatsItemDataProvider, StatsViewHolder> {

        @Override
        public StatsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StatsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pool_rank_value, parent, false));
        }

        @Override
        protected void bind(StatsViewHolder holder, StatsItemDataProvider item, int position) {
            // A null position leaves the rank text empty.
            holder.rank.setText(item.pos == null ? null : String.valueOf(item.pos.intValue()));
            // Example: player "Smith" with team "Spain" reads "Smith (Spain)"; without a team only
            // the name is shown.
            holder.label.setText(item.teamName == null ? item.playerName : item.playerName + " (" + item.teamName + ")");
            holder.value.setText(item.count);
            CommonDataManager cdm = CommonDataManager.getInstance();
            TeamsInfo teamsInfo = cdm.teamsInfo();
            // Without loaded team info there is no team lookup, so the crest is never blurred.
            Map team = teamsInfo != null ? teamsInfo.teamByTid(item.tid) : null;
            // Blurring needs all three: team info, the blur setting and a national team.
            boolean blur = teamsInfo != null && cdm.shouldBlurIcons() && teamsInfo.isNational(team);
            ImageLoaderUtils.displayTeamIcon(item.teamLogo, holder.image, blur);
        }
    }

    /**
     * Caches the four row views so bind does no view lookups.
     */
    static class StatsViewHolder extends AbstractRecycleAdapter.ViewHolder {
        final TextView rank;
        final TextView label;
        final TextView value;
        final ImageView image;

        StatsViewHolder(View itemView) {
            super(itemView);
            rank = itemView.findViewById(R.id.rank);
            label = itemView.findViewById(R.id.label);
            value = itemView.findViewById(R.id.value);
            image = itemView.findViewById(R.id.image);
        }
    }
}
