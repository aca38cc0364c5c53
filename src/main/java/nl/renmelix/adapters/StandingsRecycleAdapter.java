/*
 * Shows group standings tables, with each header row carrying the column titles above the team
 * rows below it. Whether a holder is a header is fixed when it is created from the view type.
 * Header setup therefore happens once in the constructor, and bind only fills in the name for
 * headers.
 */
package nl.renmelix.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import nl.renmelix.data.CommonDataManager;
import nl.renmelix.utils.ImageLoaderUtils;
import nl.renmelix.wk2014_base.R;

/**
 * Standings: a header per group (0) with the column titles, then its teams (1).
 */
public class StandingsRecycleAdapter extends AbstractRecycleAdapter<StandingsItemDataProvider, StandingsRecycleAdapter.StandingsViewHolder> {
    public static final int TYPE_HEADER = 0;

    @Override
    public StandingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StandingsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.standings_item, parent, false), viewType == TYPE_HEADER);
    }

    @Override
    protected void bind(StandingsViewHolder holder, StandingsItemDataProvider item, int position) {
        holder.nameView.setText(item.teamName);
        // Header rows stop after the name; their titles and styling come from the constructor.
        if (item.type == TYPE_HEADER) {
            return;
        }
        // The position is shown as a whole number, so 3.0 becomes "3".
        holder.posView.setText(item.pos == null ? null : Integer.toString(item.pos.intValue()));
        ImageLoaderUtils.displayTeamIcon(item.teamIdLogo, holder.imageView, CommonDataManager.getInstance().shouldBlurIcons());
        // Indexes 0 to 6 follow VALUE_IDS: played, win, draw, lost, goals, saldo and points.
        holder.values[0].setText(item.played);
        holder.values[1].setText(item.win);
        holder.values[2].setText(item.draw);
        holder.values[3].setText(item.lost);
        // Goals for and against share one column, so 12 and 5 give "12:5". With no goals-for value
        // the column is empty.
        holder.values[4].setText(item.voor == null ? null : String.format("%s:%s", item.voor, item.tegen));
        holder.values[5].setText(item.saldo);
        holder.values[6].setText(item.points);
    }

    public static class StandingsViewHolder extends ViewHolder {
        private static final int[] VALUE_IDS = {R.id.played, R.id.win, R.id.draw, R.id.lost, R.id.goals, R.id.saldo, R.id.value};
        /**
         * Parallel to VALUE_IDS, index for index, so each header column gets its own title.
         */
        private static final int[] TITLES = {R.string.standings_played, R.string.standings_win, R.string.standings_draw,
                R.string.standings_lost, R.string.standings_goals, R.string.standings_saldo, R.string.standings_points};
        final TextView posView;
        final ImageView imageView;
        final TextView nameView;
        final TextView[] values = new TextView[VALUE_IDS.length];

        public StandingsViewHolder(View itemView, boolean header) {
            super(itemView);
            posView = itemView.findViewById(R.id.rank);
            imageView = itemView.findViewById(R.id.image);
            nameView = itemView.findViewById(R.id.label);
            for (int i = 0; i < VALUE_IDS.length; i++) {
                values[i] = itemView.findViewById(VALUE_IDS[i]);
                if (header) {
                    values[i].setText(TITLES[i]);
                }
            }
            // Header rows hide the logo and bold the name, which holds the group or table label.
            if (header) {
                imageView.setVisibility(View.GONE);
                nameView.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }
    }
}
