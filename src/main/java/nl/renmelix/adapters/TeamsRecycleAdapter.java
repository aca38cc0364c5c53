/*
 * Binds FIFA ranking rows into the pool_rank_value layout with a single holder type for all rows.
 * The team icon is blurred when the shared data manager asks for it.
 */
package nl.renmelix.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import nl.renmelix.data.CommonDataManager;
import nl.renmelix.utils.ImageLoaderUtils;
import nl.renmelix.wk2014_base.R;

/**
 * FIFA ranking rows: rank, flag or logo, team name and points.
 */
public class TeamsRecycleAdapter extends AbstractRecycleAdapter<TeamItemDataProvider, TeamsRecycleAdapter.TeamViewHolder> {

    public TeamsRecycleAdapter() {
    }

    @Override
    public TeamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TeamViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pool_rank_value, parent, false));
    }

    @Override
    protected void bind(TeamViewHolder holder, TeamItemDataProvider item, int position) {
        // The rank gets a trailing dot, so 4 shows "4."; a null rank leaves the cell empty.
        holder.rankView.setText(item.rank == null ? null : String.format("%s.", item.rank.intValue()));
        holder.nameView.setText(item.teamName);
        // Points are cut to a whole number, so 1532.7 shows "1532".
        holder.pointsView.setText(item.points == null ? null : Integer.toString(item.points.intValue()));
        ImageLoaderUtils.displayTeamIcon(item.teamLogo, holder.imageView, CommonDataManager.getInstance().shouldBlurIcons());
    }

    public static class TeamViewHolder extends ViewHolder {
        final TextView rankView;
        final ImageView imageView;
        final TextView nameView;
        final TextView pointsView;

        public TeamViewHolder(View itemView) {
            super(itemView);
            rankView = itemView.findViewById(R.id.rank);
            imageView = itemView.findViewById(R.id.image);
            nameView = itemView.findViewById(R.id.label);
            // The layout's rank, image, label and value cells take the rank, flag, name and
            // points.
            pointsView = itemView.findViewById(R.id.value);
        }
    }
}
