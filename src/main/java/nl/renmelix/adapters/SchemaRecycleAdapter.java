/*
 * Builds and binds the rows of a match schedule. matches turns game dicts into schedule items and
 * passes each one through a single HeaderFooterDataAdapter, which remembers the last header so a
 * header shows only where it changes. The adapter creates holders from the view type. It binds
 * banners and date titles by holder class and match cells by item class. TitleViewHolder also
 * serves PlayersRecycleAdapter's section rows.
 */
package nl.renmelix.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.CompetitionsInfo;
import nl.renmelix.decorators.SimpleItemDecoration;
import nl.renmelix.utils.ImageLoaderUtils;
import nl.renmelix.wk2014_base.R;

/**
 * Schedule list: date headers (18), match cells (2) and a banner (3). A tapped match goes to the
 * item-selected listener.
 */
public class SchemaRecycleAdapter extends AbstractRecycleAdapter<ItemDataProvider, AbstractRecycleAdapter.ViewHolder> {
    public static final int TYPE_MATCH = 2;
    public static final int TYPE_AD = 3;
    public static final int TYPE_DATE_HEADER = 18;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_AD:
                return new AdViewHolder(parent);
            case TYPE_DATE_HEADER:
                return new TitleViewHolder(inflater.inflate(R.layout.select_section_title, parent, false));
            default:
                // Every view type other than 3 and 18 gets a match cell, so an unknown type still
                // binds as long as its item is a MatchItemDataProvider.
                return new MatchViewHolder(inflater.inflate(R.layout.schema_match_item, parent, false));
        }
    }

    @Override
    protected void bind(ViewHolder holder, ItemDataProvider item, int position) {
        // Ad and date rows are recognised by their holder, so items of type 3 must be
        // AdItemDataProvider and items of type 18 must be DateHeaderItemDataProvider for the casts
        // to hold.
        if (holder instanceof AdViewHolder) {
            ((AdViewHolder) holder).bind((AdItemDataProvider) item);
        } else if (holder instanceof TitleViewHolder) {
            // A null date gives an empty title. Otherwise the device locale formats the weekday,
            // date and year, with no time.
            Date date = ((DateHeaderItemDataProvider) item).date;
            ((TitleViewHolder) holder).bind(date == null ? null : DateUtils.formatDateTime(holder.itemView.getContext(), date.getTime(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR), null);
        } else if (item instanceof SchemaMatchItemDataProvider) {
            // Only schedule items carry a header and footer. A plain match item is bound with
            // neither, so both lines are hidden.
            SchemaMatchItemDataProvider match = (SchemaMatchItemDataProvider) item;
            ((MatchViewHolder) holder).bind(match, match.header, match.footer);
        } else {
            ((MatchViewHolder) holder).bind((MatchItemDataProvider) item, null, null);
        }
    }

    /**
     * One match item per entry (mid -> GAME dict), in map order; hf fills headers and footers.
     */
    public static List<SchemaMatchItemDataProvider> matches(Map<String, Map> games, HeaderFooterDataAdapter hf, int type) {
        List<SchemaMatchItemDataProvider> result = new ArrayList<>();
        for (Map.Entry<String, Map> entry : games.entrySet()) {
            SchemaMatchItemDataProvider item = new SchemaMatchItemDataProvider(type);
            // update reads the GAME dict first, so the match id falls back to the map key only
            // when the dict has none.
            item.update(entry.getValue());
            if (item.matchId == null) {
                item.matchId = entry.getKey();
            }
            // apply must follow update because it reads the cid, round, group and venue that
            // update filled in.
            hf.apply(item);
            result.add(item);
        }
        return result;
    }

    /**
     * Header = competition, round and group; it is shown only where it differs from the previous
     * match of the same getData call. Footer = venue.
     */
    public static class HeaderFooterDataAdapter {
        /**
         * The header of the previous item applied; it starts null, so the first item always gets
         * its header.
         */
        private String lastHeader;

        public HeaderFooterDataAdapter() {
        }

        void apply(SchemaMatchItemDataProvider item) {
            CommonDataManager cdm = CommonDataManager.getInstance();
            List<String> parts = new ArrayList<>();
            CompetitionsInfo competitionsInfo = cdm.competitionsInfo();
            if (competitionsInfo != null && item.cid != null) {
                parts.add(competitionsInfo.localizedNameForCid(item.cid, cdm.namesI18n(), cdm.compsI18n()));
            }
            if (item.round != null && cdm.roundsI18n() != null) {
                parts.add(cdm.roundsI18n().localizedRoundName(item.round));
            }
            if (item.group != null && cdm.i18n() != null) {
                // The translated "%groep_x" text has its "%@" placeholder replaced by the group
                // name.
                parts.add(cdm.i18n().translate("%groep_x").replace("%@", item.group));
            }
            // Missing parts are skipped and the rest are joined with " - ". For example, a cid and
            // a round with no group give "competition - round". With no parts the header is empty,
            // and the match cell hides it.
            String header = StringUtils.join(parts, " - ");
            // Example: three matches with headers A, A, B get A, null, B, so only the first match
            // of each run shows its header.
            item.header = header.equals(lastHeader) ? null : header;
            lastHeader = header;
            item.footer = item.venue;
        }
    }

    public static class SchemaMatchItemDataProvider extends MatchItemDataProvider {
        public String header;
        public String footer;

        public SchemaMatchItemDataProvider(Integer type) {
            super(type);
        }
    }

    public static class DateHeaderItemDataProvider extends ItemDataProvider {
        public Date date;

        public DateHeaderItemDataProvider(Date date, int type) {
            super(type);
            this.date = date;
        }
    }

    public static class SchemaItemDecoration extends SimpleItemDecoration {
        public SchemaItemDecoration(Context context, int insetLeft, int insetRight) {
            super(context, insetLeft, insetRight);
        }
    }

    /**
     * select_section_title: a title and an optional detail line.
     */
    public static class TitleViewHolder extends ViewHolder {
        final TextView titleView;
        final TextView detailView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.label);
            detailView = itemView.findViewById(R.id.detail_label);
        }

        public void bind(CharSequence title, CharSequence detail) {
            titleView.setText(title);
            detailView.setText(detail);
            detailView.setVisibility(StringUtils.isEmpty(detail) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * schema_match_item: logos, names, score (or kick-off time), live minute or result note.
     */
    public static class MatchViewHolder extends ViewHolder {
        final TextView headerView;
        final ImageView logo1View;
        final ImageView logo2View;
        final TextView name1View;
        final TextView name2View;
        final TextView scoreView;
        final TextView statusView;
        final TextView footerView;

        public MatchViewHolder(View itemView) {
            super(itemView);
            headerView = itemView.findViewById(R.id.match_header);
            logo1View = itemView.findViewById(R.id.team1_logo);
            logo2View = itemView.findViewById(R.id.team2_logo);
            name1View = itemView.findViewById(R.id.team1_name);
            name2View = itemView.findViewById(R.id.team2_name);
            scoreView = itemView.findViewById(R.id.score);
            statusView = itemView.findViewById(R.id.match_status);
            footerView = itemView.findViewById(R.id.match_footer);
        }

        public void bind(MatchItemDataProvider match, String header, String footer) {
            Context context = itemView.getContext();
            boolean blur = CommonDataManager.getInstance().shouldBlurIcons();
            setText(headerView, header);
            setText(footerView, footer);
            name1View.setText(match.t1_name);
            name2View.setText(match.t2_name);
            ImageLoaderUtils.displayTeamIcon(match.t1_logo, logo1View, blur);
            ImageLoaderUtils.displayTeamIcon(match.t2_logo, logo2View, blur);

            String s1 = match.normalizedScore1();
            String s2 = match.normalizedScore2();
            // A score shows as soon as either side has one, and a missing side becomes empty: s1
            // "2" with no s2 gives "2 - ".
            if (!StringUtils.isEmpty(s1) || !StringUtils.isEmpty(s2)) {
                scoreView.setText(String.format("%s - %s", StringUtils.defaultString(s1), StringUtils.defaultString(s2)));
            } else if (match.dateTime != null) {
                scoreView.setText(DateFormat.getTimeFormat(context).format(match.dateTime));
            } else {
                scoreView.setText(R.string.streepje);
            }
            // Live matches get their own score style. The style is set on every bind, so a reused
            // holder drops any earlier live look.
            scoreView.setTextAppearance(match.live ? R.style.TextAppearance_Football_MatchLiveScoreLabel : R.style.TextAppearance_Football_MatchScoreLabel);
            // The live minute is shown only while the match is live and the minute is non-empty.
            // Otherwise the ws note is shown, and the line hides when that is empty too.
            setText(statusView, match.live && !StringUtils.isEmpty(match.minuteInfo) ? match.minuteInfo : match.ws);
        }

        /**
         * Sets the text and hides the view when the text is empty, so missing header, footer or
         * status lines take no space.
         */
        private static void setText(TextView view, String text) {
            view.setText(text);
            view.setVisibility(StringUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }
}
