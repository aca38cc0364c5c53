/*
 * Shows a list of competitions and teams grouped under section titles. Each item's type picks both
 * the layout in onCreateViewHolder and the branch in bind. Competition and team rows share the
 * select_item layout and carry key, logo, name and detail, while title rows use
 * select_section_title and carry a title and an optional subtitle. Every row uses
 * SelectItemViewHolder, and SelectDecoration draws a divider above each section title except one
 * in the first row.
 */
package nl.renmelix.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.TeamsInfo;
import nl.renmelix.decorators.SimpleItemDecoration;
import nl.renmelix.utils.ImageLoaderUtils;
import nl.renmelix.utils.LogUtils;
import nl.renmelix.wk2014_base.FootballApplication;
import nl.renmelix.wk2014_base.R;

public class NotificationRecycleAdapter extends AbstractRecycleAdapter<NotificationRecycleAdapter.NotificationItemDataProvider, AbstractRecycleAdapter.ViewHolder> {

    public static final int TYPE_COMPETITION_ITEM = 0;
    public static final int TYPE_TEAM_ITEM = 1;
    public static final int TYPE_TITLE = 3;

    private static final String TAG = LogUtils.makeLogTag(NotificationRecycleAdapter.class);

    /**
     * Used for image loading and to fetch the fallback teams drawable in bind.
     */
    private Context context;

    private final Object mLock = new Object();

    public NotificationRecycleAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public NotificationRecycleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SelectItemViewHolder holder;
        View view;

        // The two select types share one layout; a type outside the three constants, such as 2,
        // throws.
        switch (viewType) {
            case TYPE_COMPETITION_ITEM:
            case TYPE_TEAM_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_item, parent, false);
                holder = new SelectItemViewHolder(view, viewType);
                break;
            case TYPE_TITLE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_section_title, parent, false);
                holder = new SelectItemViewHolder(view, viewType);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + viewType);
        }

        return holder;
    }

    @Override
    protected void bind(NotificationRecycleAdapter.ViewHolder holder, NotificationRecycleAdapter.NotificationItemDataProvider item, int index) {
        // Each branch casts the holder and item to the class the type implies, so an item's type
        // must match its class; a TYPE_TITLE item, for example, must be a TitleItemDataProvider or
        // the cast throws.
        switch (item.type) {
            case TYPE_COMPETITION_ITEM: {
                SelectItemViewHolder selectHolder = (SelectItemViewHolder) holder;
                SelectNotificationItemDataProvider selectItem = (SelectNotificationItemDataProvider) item;

                FootballApplication app = FootballApplication.getApplication();

                // A competition with a logo loads it with the application's default competition
                // logo as fallback. Without a logo the image is set to transparent, so a recycled
                // row shows no old logo.
                if (selectItem.logo != null) {
                    ImageLoaderUtils.displayImage(selectItem.logo, context, selectHolder.imageView, app.getDefaultCompetitionLogo(), null);
                } else {
                    selectHolder.imageView.setImageResource(android.R.color.transparent);
                }

                selectHolder.titleTextView.setText(selectItem.name);

                selectHolder.detailTextView.setText(selectItem.detail);
                // Hidden when null and shown otherwise, which also resets the visibility left by a
                // recycled row.
                selectHolder.detailTextView.setVisibility((selectItem.detail != null) ? View.VISIBLE : View.GONE);
            }
            break;
            case TYPE_TEAM_ITEM: {
                SelectItemViewHolder selectHolder = (SelectItemViewHolder) holder;
                SelectNotificationItemDataProvider selectItem = (SelectNotificationItemDataProvider) item;

                if (selectItem.logo != null) {
                    TeamsInfo teamsInfo = CommonDataManager.getInstance().teamsInfo();
                    // team stays null when no team data is loaded. The blur flag is on only when
                    // team data exists, icon blurring is enabled and the team counts as national.
                    Map team = (teamsInfo != null) ? teamsInfo.teamByTid(selectItem.key) : null;

                    ImageLoaderUtils.displayTeamIcon(selectItem.logo, selectHolder.imageView, (teamsInfo != null) && CommonDataManager.getInstance().shouldBlurIcons() && teamsInfo.isNational(team));
                } else {
                    // Without a logo the generic teams icon is shown.
                    selectHolder.imageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_action_teams));
                }

                selectHolder.titleTextView.setText(selectItem.name);

                selectHolder.detailTextView.setText(selectItem.detail);
                selectHolder.detailTextView.setVisibility((selectItem.detail != null) ? View.VISIBLE : View.GONE);
            }
            break;
            case TYPE_TITLE: {
                SelectItemViewHolder selectHolder = (SelectItemViewHolder) holder;
                TitleItemDataProvider titleItem = (TitleItemDataProvider) item;

                selectHolder.titleTextView.setText(titleItem.title);
                selectHolder.detailTextView.setText(titleItem.subtitle);
                selectHolder.detailTextView.setVisibility((titleItem.subtitle != null) ? View.VISIBLE : View.GONE);
            }
            break;
            default:
                throw new IllegalStateException("Unexpected value: " + item.type);
        }
    }

    /**
     * Title rows use this holder too. detail_label may be missing from a layout, so it is
     * null-checked and starts hidden until bind shows it.
     */
    static class SelectItemViewHolder extends ViewHolder {

        TextView titleTextView;
        TextView detailTextView;
        ImageView imageView;

        SelectItemViewHolder(View itemView, int type) {
            super(itemView);

            titleTextView = itemView.findViewById(R.id.label);
            detailTextView = itemView.findViewById(R.id.detail_label);
            imageView = itemView.findViewById(R.id.image);

            if (detailTextView != null) {
                detailTextView.setVisibility(View.GONE);
            }
        }
    }

    public static class NotificationItemDataProvider extends ItemDataProvider {

        public NotificationItemDataProvider(Integer type) {
            super(type);
        }
    }

    public static class SelectNotificationItemDataProvider extends NotificationItemDataProvider {

        public String key;
        public String logo;
        public String name;
        public String detail;

        public SelectNotificationItemDataProvider(Integer type) {
            super(type);
        }

        /**
         * Two items are equal when they have the same class and key, whatever their name or
         * detail; key must be non-null here and in hashCode.
         */
        @Override
        public boolean equals(Object o) {

            if (this == o) return true;
            if ((o == null) || (getClass() != o.getClass())) return false;
            SelectNotificationItemDataProvider that = (SelectNotificationItemDataProvider) o;
            return this.key.equals(that.key);
        }

        @Override
        public int hashCode() {
            return this.key.hashCode();
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    public static class TitleItemDataProvider extends NotificationItemDataProvider {

        public String title;
        public String subtitle;

        public TitleItemDataProvider(Integer type, String title, String subtitle) {
            super(type);
            
            this.title = title;
            this.subtitle = subtitle;
        }

        /**
         * Shorthand for a title with no subtitle, whose detail line bind then hides.
         */
        public TitleItemDataProvider(Integer type, String title) {
            this(type, title, null);
        }
    }

    public static class SelectDecoration extends SimpleItemDecoration {
        public SelectDecoration(Context context, int insetLeft, int insetRight) {
            super(context, insetLeft, insetRight);
        }

        @Override
        protected void drawOver(Canvas canvas, View item, RecyclerView recyclerView, int left, int right, int index, boolean lastElement) {
            int position = recyclerView.getChildAdapterPosition(item);
            // Only section titles after the first row get an inset divider on top; position 0,
            // negative positions and all other item types draw nothing.
            if (position > 0) {
                NotificationRecycleAdapter adapter = (NotificationRecycleAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    NotificationRecycleAdapter.NotificationItemDataProvider data = adapter.getItem(position);
                    if (data.type == NotificationRecycleAdapter.TYPE_TITLE) {
                        super.drawInsetDivider(canvas, item, left, right, 0, Location.Top);
                    }
                }
            }
        }
    }
}
