/*
 * Shows a team's squad and trophy list in one adapter. onCreateViewHolder picks the holder from
 * the view type alone: types 0 and 1 get a LineViewHolder, and every other type gets the section
 * title holder from SchemaRecycleAdapter. bind then decides by the item's class and casts the
 * holder to match, so each item's type must agree with its class.
 */
package nl.renmelix.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.I18nData;
import nl.renmelix.wk2014_base.R;

/**
 * Squad and trophies of a team: players (0), trophy seasons (1), squad section headers (2) and
 * trophy headers (3). A tapped player goes to the item-selected listener.
 */
public class PlayersRecycleAdapter extends AbstractRecycleAdapter<ItemDataProvider, AbstractRecycleAdapter.ViewHolder> {
    public static final int TYPE_PLAYER = 0;
    public static final int TYPE_TROPHY = 1;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // A player or trophy item must carry type 0 or 1, because bind casts its holder to
        // LineViewHolder.
        if (viewType == TYPE_PLAYER || viewType == TYPE_TROPHY) {
            return new LineViewHolder(inflater.inflate(R.layout.select_item, parent, false));
        }
        return new SchemaRecycleAdapter.TitleViewHolder(inflater.inflate(R.layout.select_section_title, parent, false));
    }

    @Override
    protected void bind(ViewHolder holder, ItemDataProvider item, int position) {
        if (item instanceof PlayerItemDataProvider) {
            PlayerItemDataProvider player = (PlayerItemDataProvider) item;
            I18nData i18n = CommonDataManager.getInstance().i18n();
            // Staff rows show their translated role and players their translated position. For
            // example, playerType "coach" translates "coach", while "player" or an empty type
            // translates position. Without i18n data the detail is null and so hidden.
            boolean staff = !StringUtils.isEmpty(player.playerType) && !"player".equals(player.playerType);
            ((LineViewHolder) holder).bind(player.playerName, i18n == null ? null : i18n.translateKey(staff ? player.playerType : player.position));
        } else if (item instanceof TropyItemDataProvider) {
            // The label is the season year and the detail is "winner - runnerup", for example
            // "Spain - Netherlands".
            TropyItemDataProvider trophy = (TropyItemDataProvider) item;
            ((LineViewHolder) holder).bind(trophy.year, StringUtils.joinWith(" - ", trophy.winner, trophy.runnerup));
        } else if (item instanceof HeaderItemDataProvider) {
            ((SchemaRecycleAdapter.TitleViewHolder) holder).bind(((HeaderItemDataProvider) item).title, null);
        }
    }

    /**
     * select_item without its image: a label and a detail line.
     */
    static class LineViewHolder extends ViewHolder {
        final TextView labelView;
        final TextView detailView;

        LineViewHolder(View itemView) {
            super(itemView);
            // The select_item layout has an image slot, which is hidden once here so these rows
            // show text only.
            itemView.findViewById(R.id.image).setVisibility(View.GONE);
            labelView = itemView.findViewById(R.id.label);
            detailView = itemView.findViewById(R.id.detail_label);
        }

        void bind(String label, String detail) {
            labelView.setText(label);
            detailView.setText(detail);
            // Hiding an empty detail lets single-line rows collapse to the label.
            detailView.setVisibility(StringUtils.isEmpty(detail) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * A section header item; its title goes to the title holder with no detail line.
     */
    public static class HeaderItemDataProvider extends ItemDataProvider {
        public String title;

        public HeaderItemDataProvider(Integer type, String title) {
            super(type);
            this.title = title;
        }
    }

    public static class TropyItemDataProvider extends ItemDataProvider {
        public String cid;
        public String pos;
        public String year;
        public String winner;
        public String runnerup;

        public TropyItemDataProvider(Integer type) {
            super(type);
        }
    }
}
