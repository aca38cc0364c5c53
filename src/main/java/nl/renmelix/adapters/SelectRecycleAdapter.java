/*
 * Turns a list of ItemDataProvider objects into the rows of a selection screen in a RecyclerView.
 * onCreateViewHolder maps each view type to a layout and a holder class, and bind casts the holder
 * and the item to the pair for the item's type and fills text, images, badges, checkboxes and
 * click listeners. Country drop-down headers own a child list fetched from an ItemsProvider.
 * setItems flattens the children of expanded headers into the list, and the header's click
 * listener inserts or removes them later. Group and "more" rows hand their SelectState to the
 * hosting SelectActivity, and SelectDecoration draws a divider above title rows.
 */
package nl.renmelix.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.NamesI18nData;
import nl.renmelix.data.TeamsInfo;
import nl.renmelix.decorators.SimpleItemDecoration;
import nl.renmelix.state.SelectState;
import nl.renmelix.utils.ImageLoaderUtils;
import nl.renmelix.utils.LogUtils;
import nl.renmelix.wk2014_base.FootballApplication;
import nl.renmelix.wk2014_base.R;
import nl.renmelix.wk2014_base.SelectActivity;

public class SelectRecycleAdapter extends AbstractRecycleAdapter<ItemDataProvider, AbstractRecycleAdapter.ViewHolder> {

    private static final String TAG = LogUtils.makeLogTag(SelectRecycleAdapter.class);

    /**
     * These values are matched against viewType in onCreateViewHolder and against item.type in
     * bind, so every provider must carry one of them. Any other value makes either switch throw
     * IllegalStateException, and a provider whose class doesn't fit its type fails the cast in
     * bind.
     */
    public static final int TYPE_COMPETITION_ITEM = 0;
    public static final int TYPE_TEAM_ITEM = 1;
    public static final int TYPE_MORE = 2;
    public static final int TYPE_MORE_COUNTRY = 3;
    public static final int TYPE_GROUP_COUNTRY = 4;
    public static final int TYPE_COUNTRY_DROP_DOWN = 5;
    public static final int TYPE_TITLE = 6;
    public static final int TYPE_CHECK_COMPETITION_ITEM = 7;
    public static final int TYPE_BADGE_COMPETITION_ITEM = 8;
    public static final int TYPE_GROUP = 9;


    private final Object mLock = new Object();

    /**
     * Used by bind for image loading and drawable lookups, while onCreateViewHolder takes its
     * inflater from the parent's context instead.
     */
    private Context context;


    public SelectRecycleAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        ViewHolder vh;
        // Several types share the select_item layout and differ only in holder class and binding;
        // TYPE_MORE_COUNTRY and TYPE_GROUP_COUNTRY even share GroupCountryItemViewHolder.
        switch (viewType) {
            case TYPE_COMPETITION_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_item, parent, false);
                vh = new CompetitionItemViewHolder(view, viewType);
                break;
            case TYPE_CHECK_COMPETITION_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_select_item, parent, false);
                vh = new CompetitionItemViewHolder(view, viewType);
                break;
            case TYPE_BADGE_COMPETITION_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_badge_item, parent, false);
                vh = new CompetitionItemViewHolder(view, viewType);
                break;
            case TYPE_TEAM_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_item, parent, false);
                vh = new TeamItemViewHolder(view, viewType);
                break;
            case TYPE_MORE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_more_item, parent, false);
                vh = new MoreItemViewHolder(view, viewType);
                break;
            case TYPE_MORE_COUNTRY:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_item, parent, false);
                vh = new GroupCountryItemViewHolder(view, viewType);
                break;
            case TYPE_GROUP_COUNTRY:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_item, parent, false);
                vh = new GroupCountryItemViewHolder(view, viewType);
                break;
            case TYPE_COUNTRY_DROP_DOWN:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_dropdown, parent, false);
                vh = new DropDownViewHolder(view, viewType);
                break;
            case TYPE_TITLE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_section_title, parent, false);
                vh = new SelectItemViewHolder(view, viewType);
                break;
            case TYPE_GROUP:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_group_item, parent, false);
                vh = new GroupItemViewHolder(view, viewType);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + viewType);

        }
        return vh;
    }

    @Override
    public void setItems(List<ItemDataProvider> items) {

        // Each item goes in before its children, so an expanded header's children sit directly
        // below it: [A expanded with a1, a2; B] becomes [A, a1, a2, B]. Collapsed headers, and
        // headers with no itemsProvider, add only themselves.
        List<ItemDataProvider> newItems = new ArrayList<>();
        for (ItemDataProvider item : items) {
            newItems.add(item);
            if (item.type == TYPE_COUNTRY_DROP_DOWN) {

                // Relies on every TYPE_COUNTRY_DROP_DOWN item being a DropDownItemDataProvider;
                // anything else fails this cast.
                DropDownItemDataProvider downItem = (DropDownItemDataProvider) item;

                // Expanded drop-downs bring their child items along
                if (downItem.selected && downItem.itemsProvider != null) {
                    // The provider is asked again on every setItems call and replaces any cached
                    // list, whereas the click handler in bind only asks when items is still null.
                    downItem.items = downItem.itemsProvider.getItems(downItem);
                    newItems.addAll(downItem.items);
                }
            }
        }

        super.setItems(newItems);
    }

    @Override
    protected void onItemSelected(AbstractRecycleAdapter adapter, RecyclerView recyclerView, View view, int position) {
        // findViewHolderForAdapterPosition returns null for a row that isn't laid out, in which
        // case the instanceof test fails and no toggle happens.
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder instanceof SelectItemViewHolder) {
            ItemDataProvider dataProvider = adapter.getItem(position);
            // Only check rows toggle here; other SelectItemViewHolder rows fall straight through
            // to the base handling.
            if (TYPE_CHECK_COMPETITION_ITEM == dataProvider.type) {
                SelectItemViewHolder holder = (SelectItemViewHolder) viewHolder;
                // The flag is flipped before super.onItemSelected runs, so the base handling sees
                // the new state; the checkbox is updated directly rather than by rebinding the
                // row.
                dataProvider.selected = !dataProvider.selected;
                holder.setSelected(dataProvider.selected);
            }
        }
        super.onItemSelected(adapter, recyclerView, view, position);
    }

    @Override
    protected void bind(final ViewHolder holder, final ItemDataProvider item, final int position) {

        CompetitionItemViewHolder competitionItemViewHolder;
        TeamItemViewHolder teamItemViewHolder;
        MoreItemViewHolder moreItemViewHolder;
        DropDownViewHolder dropDownViewHolder;
        GroupCountryItemViewHolder groupCountryItemViewHolder;
        SelectItemViewHolder sectionViewHolder;
        GroupItemViewHolder groupItemViewHolder;
        TeamItemDataProvider teamItem;
        CompetitionItemDataProvider competitionItem;
        MoreItemDataProvider moreItem;
        GroupCountryDropDownDataProvider dropDownItem;
        GroupCountryItemDataProvider groupCountryItem;
        TitleItemDataProvider titleItem;
        GroupItemDataProvider groupItem;

        // Fetched on every bind although only the drop-down case reads it.
        final NamesI18nData i18nData = CommonDataManager.getInstance().namesI18n();

        // Each case casts both holder and item to the classes its type implies, so the
        // type-to-holder mapping in onCreateViewHolder and the providers' types must agree.
        int type = item.type;
        switch (type) {
            case TYPE_COMPETITION_ITEM:
            case TYPE_CHECK_COMPETITION_ITEM:
            case TYPE_BADGE_COMPETITION_ITEM:
                competitionItemViewHolder = (CompetitionItemViewHolder) holder;
                competitionItem = (CompetitionItemDataProvider) item;

                FootballApplication application = FootballApplication.getApplication();

                // The transparent image clears any logo a recycled holder may still show from a
                // previous row.
                if (competitionItem.logoCompetition != null) {
                    ImageLoaderUtils.displayImage(competitionItem.logoCompetition, context, competitionItemViewHolder.imageView, application.getDefaultCompetitionLogo(), null);
                } else {
                    competitionItemViewHolder.imageView.setImageResource(android.R.color.transparent);
                }


                competitionItemViewHolder.titleTextView.setText(competitionItem.name);
                competitionItemViewHolder.detailTextView.setText(competitionItem.detail);
                // Only null hides the detail line; an empty string keeps it visible.
                competitionItemViewHolder.detailTextView.setVisibility(competitionItem.detail == null ? View.GONE : View.VISIBLE);

                // Only check rows push selected onto the checkbox, and setSelected does nothing
                // when the layout has no checkbox view.
                if (type == TYPE_CHECK_COMPETITION_ITEM) {

                    competitionItemViewHolder.setSelected(competitionItem.selected);
                }
                if (type == TYPE_BADGE_COMPETITION_ITEM) {
                    // A badge count of zero or less leaves the badge invisible but still taking up
                    // its space.
                    competitionItemViewHolder.setBadgeCount(competitionItem.badgeCount);
                }

                break;

            case TYPE_TEAM_ITEM:
                teamItemViewHolder = (TeamItemViewHolder) holder;
                teamItem = (TeamItemDataProvider) item;
                teamItemViewHolder.titleTextView.setText(teamItem.name);
                teamItemViewHolder.detailTextView.setText(teamItem.detail);
                teamItemViewHolder.detailTextView.setVisibility(teamItem.detail != null ? View.VISIBLE : View.GONE);
                // Blurring needs teams info to be loaded, the blur setting to be on and the team
                // to be found as national; teamMap is null whenever teamsInfo is null. Teams
                // without a logo get the generic teams drawable instead.
                if (null != teamItem.teamLogo) {
                    TeamsInfo teamsInfo = CommonDataManager.getInstance().teamsInfo();
                    Map teamMap = teamsInfo != null ? teamsInfo.teamByTid(teamItem.tid) : null;
                    // National team icons are blurred when the setting asks for it
                    boolean blur = (null != teamsInfo) && CommonDataManager.getInstance().shouldBlurIcons() && teamsInfo.isNational(teamMap);
                    ImageLoaderUtils.displayTeamIcon(teamItem.teamLogo, teamItemViewHolder.imageView, blur);
                } else {
                    teamItemViewHolder.imageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_action_teams));
                }
                break;

            case TYPE_MORE:
                moreItemViewHolder = (MoreItemViewHolder) holder;
                MoreItemDataProvider moreRowItem = (MoreItemDataProvider) item;
                moreItemViewHolder.titleTextView.setText(R.string.more_label);
                moreItemViewHolder.imageView.setImageResource(R.drawable.ic_action_more);
                // Listeners are set on each bind, so a recycled holder always calls open on the
                // item it currently shows.
                moreItemViewHolder.itemView.setOnClickListener((v) -> moreRowItem.open(this));
                break;

            case TYPE_MORE_COUNTRY:
                groupCountryItemViewHolder = (GroupCountryItemViewHolder) holder;
                moreItem = (MoreItemDataProvider) item;
                // The title comes from the wrapped SelectState, not from the provider.
                groupCountryItemViewHolder.titleTextView.setText(moreItem.state.title);
                groupCountryItemViewHolder.detailTextView.setText(moreItem.detail);
                groupCountryItemViewHolder.detailTextView.setVisibility(moreItem.detail != null ? View.VISIBLE : View.GONE);
                // countryFlag yields null when the state has no key, and that null is passed on to
                // displayImage.
                ImageLoaderUtils.displayImage(moreItem.countryFlag(), context, groupCountryItemViewHolder.imageView, null);
                groupCountryItemViewHolder.itemView.setOnClickListener((v) -> moreItem.open(this));
                break;
            case TYPE_GROUP_COUNTRY:

                groupCountryItemViewHolder = (GroupCountryItemViewHolder) holder;
                groupCountryItem = (GroupCountryItemDataProvider) item;
                ImageLoaderUtils.displayImage(groupCountryItem.countryFlag(), context, groupCountryItemViewHolder.imageView, null);
                groupCountryItemViewHolder.titleTextView.setText(groupCountryItem.name);
                break;
            case TYPE_COUNTRY_DROP_DOWN:
                dropDownViewHolder = (DropDownViewHolder) holder;
                dropDownItem = (GroupCountryDropDownDataProvider) item;
                // The header text is the key run through translateArea, not a stored name.
                dropDownViewHolder.headerViewButton.setText(i18nData.translateArea(dropDownItem.key));
                ImageLoaderUtils.displayImage(dropDownItem.countryFlag(), context, dropDownViewHolder.imageView, null);
                // The header button's selected state mirrors whether the drop-down is expanded.
                dropDownViewHolder.headerViewButton.setSelected(dropDownItem.selected);

                // Toggle: collapse removes the child items, expand inserts them right below the header
                dropDownViewHolder.itemView.setOnClickListener(v -> {
                    if (dropDownItem.selected) {
                        dropDownItem.selected = false;
                        if (null != dropDownItem.items) {
                            // Children are removed but items is kept, so expanding again reinserts
                            // the same list without calling the provider.
                            this.remove(dropDownItem.items, true);
                        }
                    } else {
                        dropDownItem.selected = true;
                        if (null == dropDownItem.items && null != dropDownItem.itemsProvider) {
                            dropDownItem.items = dropDownItem.itemsProvider.getItems(dropDownItem);
                        }
                        // Looked up at click time rather than taken from the bound position,
                        // because expanding or collapsing other drop-downs shifts this header's
                        // index. Without an itemsProvider there are no children to insert.
                        if (null != dropDownItem.items) {
                            // Children start right after the header: a header at position 3 gets
                            // them at 4, 5 and so on.
                            int index = getItemPosition(dropDownItem) + 1;
                            insert(dropDownItem.items, index, true);
                        }
                    }
                    dropDownViewHolder.setSelected(dropDownItem.selected);
                });
                break;
            case TYPE_TITLE:
                sectionViewHolder = (SelectItemViewHolder) holder;
                titleItem = (TitleItemDataProvider) item;
                sectionViewHolder.titleTextView.setText(titleItem.title);
                sectionViewHolder.detailTextView.setText(titleItem.subtitle);
                break;
            case TYPE_GROUP:
                groupItemViewHolder = (GroupItemViewHolder) holder;
                groupItem = (GroupItemDataProvider) item;
                groupItemViewHolder.titleTextView.setText(groupItem.title);
                groupItemViewHolder.itemView.setOnClickListener((v) -> groupItem.open(this));
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + type);
        }

    }

    /**
     * Base holder for rows with a label, detail, image and optional checkbox. Each view is looked
     * up by id once, and the setters guard against layouts where a view is absent and findViewById
     * returned null.
     */
    static class SelectItemViewHolder extends AbstractRecycleAdapter.ViewHolder {

        TextView detailTextView;
        ImageView imageView;
        CheckBox checkBox;
        TextView titleTextView;
        TextView badge;

        SelectItemViewHolder(View view, int type) {
            super(view);
            titleTextView = view.findViewById(R.id.label);
            detailTextView = view.findViewById(R.id.detail_label);
            imageView = view.findViewById(R.id.image);
            checkBox = view.findViewById(R.id.checkbox);
        }

        void setSelected(boolean isSelected) {
            if (null != checkBox) {
                checkBox.setChecked(isSelected);
            }
        }

        /**
         * The badge view is looked up on first use and cached in the holder, so only badge rows do
         * that lookup.
         */
        void setBadgeCount(int count) {

            if (badge == null) {
                badge = itemView.findViewById(R.id.badge);
            }
            if (badge != null) {
                badge.setText(Integer.toString(count));
                // INVISIBLE, unlike GONE, keeps the badge's space in the layout.
                badge.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    public static class CompetitionItemViewHolder extends SelectItemViewHolder {

        CompetitionItemViewHolder(View view, int type) {
            super(view, type);
        }
    }


    public static class TeamItemViewHolder extends SelectItemViewHolder {

        TeamItemViewHolder(View view, int type) {
            super(view, type);
            // The detail line starts hidden; bind shows it again whenever the team has a detail
            // string.
            if (detailTextView != null) {
                detailTextView.setVisibility(View.GONE);
            }

        }
    }


    /**
     * Holds the drop-down header's button, which shows the translated key and the expanded state,
     * and its flag image.
     */
    public static class DropDownViewHolder extends ViewHolder {
        Animation mAnimation;
        TextView headerViewButton;
        ImageView imageView;

        DropDownViewHolder(View view, int type) {
            super(view);
            headerViewButton = view.findViewById(R.id.section_button);
            imageView = view.findViewById(R.id.image);
        }

        public void setSelected(boolean isSelected) {
        }
    }

    public static class MoreItemViewHolder extends ViewHolder {

        TextView titleTextView;

        ImageView imageView;

        MoreItemViewHolder(View view, int type) {
            super(view);
            titleTextView = view.findViewById(R.id.label);
            imageView = view.findViewById(R.id.image);

        }
    }


    public static class GroupItemViewHolder extends ViewHolder {


        TextView titleTextView;


        GroupItemViewHolder(View view, int type) {
            super(view);
            titleTextView = view.findViewById(R.id.label);

        }
    }


    public static class GroupCountryItemViewHolder extends SelectItemViewHolder {

        GroupCountryItemViewHolder(View view, int type) {
            super(view, type);
        }
    }

    /**
     * Identity is the cid and sid pair alone, so two providers for the same pair are equal even
     * when name, detail, logo or badge differ. hashCode combines the same two fields to stay
     * consistent with equals.
     */
    public static class CompetitionItemDataProvider extends ItemDataProvider {

        public String cid;
        public String sid;

        public String name;
        public String detail;
        public String logoCompetition;
        public Integer badgeCount;

        public CompetitionItemDataProvider(Integer type) {
            super(type);
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            CompetitionItemDataProvider that = (CompetitionItemDataProvider) o;
            return cid.equals(that.cid) && sid.equals(that.sid);
        }

        public int hashCode() {
            int result = cid.hashCode();
            result = 31 * result + sid.hashCode();
            return result;
        }

        public String toString() {
            return name;
        }
    }

    /**
     * Identity is tid alone; the name, detail and logo affect neither equality nor hashing.
     */
    public static class TeamItemDataProvider extends ItemDataProvider {

        public String tid;
        public String name;
        public String detail;
        public String teamLogo;

        public TeamItemDataProvider(Integer type) {
            super(type);
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            TeamItemDataProvider that = (TeamItemDataProvider) o;
            return tid.equals(that.tid);
        }

        public int hashCode() {
            return tid.hashCode();
        }

        public String toString() {
            return name;
        }
    }

    /**
     * Stores the key as countryCode, which is both the identity for equals and hashCode and the
     * source of the flag image name.
     */
    public static class GroupCountryItemDataProvider extends ItemDataProvider {

        public String countryCode;
        public String name;


        public GroupCountryItemDataProvider(Integer type, String key, String title) {
            super(type);
            this.countryCode = key;
            this.name = title;
        }

        /**
         * The flag name lowercases the code and turns spaces into underscores, so "South Korea"
         * becomes "flag_south_korea". A null code gives null, which bind passes on to
         * displayImage.
         */
        public String countryFlag() {
            return countryCode == null ? null : "flag_" + countryCode.toLowerCase().replace(" ", "_");
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            GroupCountryItemDataProvider that = (GroupCountryItemDataProvider) o;
            return countryCode.equals(that.countryCode);
        }

        public int hashCode() {
            return countryCode.hashCode();
        }

        public String toString() {
            return name;
        }
    }


    /**
     * Wraps a SelectState to open when the row is clicked. Equality and hashing follow the state
     * alone, so the title plays no part.
     */
    public static class GroupItemDataProvider<S extends SelectState> extends ItemDataProvider {

        S state;

        public String title;


        public GroupItemDataProvider(Integer type, S state, String title) {
            super(type);
            this.state = state;
            this.title = title;
        }

        /**
         * Pushes only when the hosting activity is a SelectActivity and reports itself active;
         * otherwise the click does nothing.
         */
        void open(SelectRecycleAdapter adapter) {
            FragmentActivity activity = adapter.getFragment().getActivity();
            if (activity instanceof SelectActivity) {

                SelectActivity selectActivity = (SelectActivity) activity;

                if (selectActivity.isActive()) {
                    selectActivity.push(state);
                }
            }
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            GroupItemDataProvider that = (GroupItemDataProvider) o;
            return state.equals(that.state);
        }

        public int hashCode() {
            return Objects.hash(state);
        }

        public String toString() {
            return "GroupItemDataProvider{" +
                    "state=" + state +
                    '}';
        }


    }

    /**
     * Follows the same open and equality pattern as GroupItemDataProvider, plus a detail line and
     * a flag derived from the state's key. TYPE_MORE_COUNTRY rows use all of these, while
     * TYPE_MORE rows use only open.
     */
    public static class MoreItemDataProvider<S extends SelectState> extends ItemDataProvider {
        S state;
        public String detail;


        public MoreItemDataProvider(Integer type, S state) {
            super(type);
            this.state = state;
        }
        void open(SelectRecycleAdapter adapter) {
            FragmentActivity activity = adapter.getFragment().getActivity();
            if (activity instanceof SelectActivity) {

                SelectActivity selectActivity = (SelectActivity) activity;

                if (selectActivity.isActive()) {
                    selectActivity.push(state);
                }
            }
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MoreItemDataProvider that = (MoreItemDataProvider) o;
            return state.equals(that.state);
        }

        public String countryFlag() {
            return state.key == null ? null : "flag_" + state.key.toLowerCase().replace(" ", "_");
        }

        public int hashCode() {
            return Objects.hash(state);
        }

        public String toString() {
            return "MoreItemDataProvider{" +
                    "state=" + state +
                    '}';
        }
    }

    /**
     * Uses the same flag-name rule as the other countryFlag methods, so a header and its country
     * rows map a given key to the same image name.
     */
    public static class GroupCountryDropDownDataProvider extends DropDownItemDataProvider {


        public GroupCountryDropDownDataProvider(Integer type, String key) {
            super(type, key);
        }

        public String countryFlag() {
            return key == null ? null : "flag_" + key.toLowerCase().replace(" ", "_");
        }
    }


    /**
     * Base for expandable headers. key is the identity for equals and hashCode, itemsProvider
     * builds the children on demand and items caches them, while selected records whether the
     * header is expanded.
     */
    public static class DropDownItemDataProvider extends ItemDataProvider {
        /**
         * Receives the header itself, so one provider instance can serve many headers by reading
         * their key.
         */
        public interface ItemsProvider {
            List<ItemDataProvider> getItems(DropDownItemDataProvider dropDownItem);
        }

        public String key;

        /**
         * Null until first fetched, either by setItems for an expanded header or by the first
         * expand click, and kept after collapsing.
         */
        List<ItemDataProvider> items;

        public ItemsProvider itemsProvider;

        /**
         * Package-private, so code outside this package creates headers through subclasses such as
         * GroupCountryDropDownDataProvider.
         */
        DropDownItemDataProvider(Integer type, String key) {
            super(type);
            this.key = key;
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            DropDownItemDataProvider that = (DropDownItemDataProvider) o;
            return key.equals(that.key);
        }

        public int hashCode() {
            return key.hashCode();
        }

        public String toString() {
            return key;
        }

    }



    /**
     * The shorter constructor leaves subtitle null, which bind still passes to the detail text
     * view.
     */
    public static class TitleItemDataProvider extends ItemDataProvider {


        public String title;
        public String subtitle;


        public TitleItemDataProvider(Integer type, String title) {
            this(type, title, null);
        }

        public TitleItemDataProvider(Integer type, String title, String subtitle) {
            super(type);
            this.title = title;
            this.subtitle = subtitle;
        }

    }

    /**
     * Draws an inset divider along the top of every title row except one at adapter position 0, so
     * sections are separated without a line above the first row.
     */
    public static class SelectDecoration extends SimpleItemDecoration {

        public SelectDecoration(Context context, int insetLeft, int insetRight) {
            super(context, insetLeft, insetRight);
        }

        @Override
        protected void drawOver(Canvas c, View view, RecyclerView parent, int left, int right, int index, boolean isLast) {

            int adapterPosition = parent.getChildAdapterPosition(view);
            // Positions of 0 and below are skipped. This covers the first row and views with no
            // adapter position (NO_POSITION, -1), such as rows being removed.
            if (adapterPosition > 0) {
                // Assumes the decoration is attached to a RecyclerView whose adapter is a
                // SelectRecycleAdapter.
                SelectRecycleAdapter adapter = (SelectRecycleAdapter) parent.getAdapter();
                if (null != adapter) {
                    ItemDataProvider item = adapter.getItem(adapterPosition);
                    if (SelectRecycleAdapter.TYPE_TITLE == item.type) {
                        super.drawInsetDivider(c, view, left, right, 0, SimpleItemDecoration.Location.Top);
                    }
                }
            }
        }
    }
}
