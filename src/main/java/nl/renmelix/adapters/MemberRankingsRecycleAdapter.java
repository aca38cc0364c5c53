/*
 * Feeds a ranking list of pool members into a RecyclerView and draws the signed-in user's row with
 * its own layout, nickname, "you" tag and profile picture. An observer registered in the
 * constructor watches inserts and removals. It keeps the position of that user's row in indexMe
 * and raises the invalidated flag when an inserted item carries a different version than the item
 * before it. setItems, clear and reset restart that state. MemberRankingViewMe reuses the same
 * binding helpers for a separately inflated copy of the user's row, and an item decoration gives
 * that row full-width dividers.
 */
package nl.renmelix.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;

import java.util.List;
import java.util.Objects;

import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.UserManager;
import nl.renmelix.decorators.SimpleItemDecoration;
import nl.renmelix.utils.ListUtils;
import nl.renmelix.utils.LogUtils;
import nl.renmelix.utils.UIUtils;
import nl.renmelix.wk2014_base.R;

import org.apache.commons.lang3.StringUtils;

public class MemberRankingsRecycleAdapter extends AbstractRecycleAdapter<UserRankingItemDataProvider, AbstractRecycleAdapter.ViewHolder> {

    public static final int TYPE_USER_RANKING = 0;
    public static final int TYPE_USER_RANKING_ME = 1;

    private static final String TAG = LogUtils.makeLogTag(MemberRankingsRecycleAdapter.class);

    /**
     * Set when an inserted item's version differs from the one before it, and cleared by setItems,
     * clear and reset; callers read it through isInvalidated.
     */
    private boolean invalidated = false;
    /**
     * Adapter position of the first item whose id equals myId, or -1 when unknown; itemsObserver
     * shifts or resets it on removals.
     */
    private int indexMe = -1;

    private String myId;

    /**
     * Registered on this adapter itself, so it runs after every insert or removal notification the
     * adapter sends.
     */
    private final RecyclerView.AdapterDataObserver itemsObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {

            List<UserRankingItemDataProvider> items = getItems();
            if (items != null) {
                // Searches only the inserted range and offsets a hit by positionStart, so a match
                // at 2 in a range starting at 10 gives indexMe 12; findMe does nothing once
                // indexMe is already set.
                findMe(items.subList(positionStart, itemCount + positionStart), positionStart);
            }

            UserRankingItemDataProvider newItem = getItem(positionStart);
            // Compares the first inserted item with the item right before it; at position 0 there
            // is none, so the check is skipped.
            UserRankingItemDataProvider oldItem = (positionStart > 0) ? getItem(positionStart - 1) : null;

            // item is modified
            if ((newItem != null) && (oldItem != null)) {
                int oldVersion = oldItem.version;
                int newVersion = newItem.version;
                // A version of 0 never raises the flag; with old version 3, a new version 4 sets
                // invalidated and a new version 3 leaves it as it is.
                if ((newVersion != 0) && (newVersion != oldVersion)) {
                    invalidated = true;
                }
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);

            // With indexMe 5, removing 2 items from position 2 shifts it to 3, and removing 2 from
            // position 4 covers it and resets it to -1; removals after it leave it unchanged.
            if ((indexMe >= positionStart) && (indexMe < (positionStart + itemCount))) {
                indexMe = -1;
            } else if (indexMe >= (positionStart + itemCount)) {
                indexMe -= itemCount;
            }
        }
    };

    public MemberRankingsRecycleAdapter(String myId) {
        super();
        this.myId = myId;

        // Registering here makes indexMe and invalidated follow every later notification.
        registerAdapterDataObserver(this.itemsObserver);
    }

    /**
     * Keeps the first match, because it only searches while indexMe is -1 and a user id is known;
     * a negative result from ListUtils.indexOf is stored without the offset.
     */
    private void findMe(List<UserRankingItemDataProvider> items, int startIndex) {
        if ((indexMe == -1) && (myId != null)) {
            int index = ListUtils.indexOf(items, user -> Objects.equals(user.id, myId));
            indexMe = (index >= 0) ? index + startIndex : index;
        }
    }

    @Override
    void clear() {
        super.clear();

        invalidated = false;
        indexMe = -1;
    }

    @Override
    public void setItems(List<UserRankingItemDataProvider> items) {
        super.setItems(items);

        invalidated = false;
        // Searches the whole new list from position 0; because findMe only searches while indexMe
        // is -1, a position found earlier is kept.
        findMe(items, 0);
    }

    @Override
    public void reset() {
        super.reset();

        invalidated = false;
        indexMe = -1;
    }

    /**
     * Fills the three text views, and a null item leaves them untouched. Rank is zero-based and
     * shown plus one with a trailing dot, so rank 0 shows "1." and rank 9 shows "10."; a negative
     * rank or score clears that view.
     */
    private static void setValues(boolean me, TextView nameTextView, TextView rankTextView, TextView scoreTextView, UserRankingItemDataProvider userRanking) {

        if (userRanking != null) {
            String name = userRanking.name;
            String rank = (userRanking.rank < 0) ? null : Integer.toString(userRanking.rank + 1);
            String score = (userRanking.score < 0) ? null : Integer.toString(userRanking.score);

            if (me) {
                // For the user's own row, the name is the profile nickname when one is set and
                // otherwise the item name. It is followed by a translated "you" tag passed with
                // two span factories: the theme's secondary text colour and a 0.6 relative size.
                String youText = "(" + CommonDataManager.getInstance().i18n().translateKey("you") + ")";
                int nameColor = UIUtils.getColorForAttribute(nameTextView.getContext(), android.R.attr.textColorSecondary);
                UserManager.Profile profile = UserManager.getInstance().getUserProfile();
                String nickName = (profile == null) ? null : profile.getNickname();
                String label = ((profile == null) || StringUtils.isEmpty(nickName)) ? name : nickName;
                // A null label clears the name view instead of being formatted.
                nameTextView.setText(label == null ? null : UIUtils.buildFormatStyleSnippet(label + " %s", youText, new UIUtils.StyleFactory[]{span ->
                        new ForegroundColorSpan(nameColor), span -> new RelativeSizeSpan(0.6f)}));
            } else {
                nameTextView.setText(name);
            }

            rankTextView.setText(rank == null ? null : String.format("%s.", rank));
            scoreTextView.setText(score);
        }
    }

    /**
     * Loads the avatar for the user's own row, preferring the profile picture URL over the item's
     * imageUrl; the optional listener lets a caller react when the image arrives.
     */
    private static void setAvatarViewMe(ImageView avatarView, UserRankingItemDataProvider userRanking, final RequestListener<Drawable> requestListener) {

        if (userRanking != null) {
            String imageURI = userRanking.imageUrl;
            String lastModified = null;

            UserManager.Profile profile = UserManager.getInstance().getUserProfile();
            if (profile != null) {
                String pictureURL = profile.getPictureURL();
                if (pictureURL != null) {
                    imageURI = pictureURL;
                    lastModified = profile.getLastModified();
                }
            }

            RequestOptions options = RequestOptions.circleCropTransform();
            // A last-modified value is appended as a signature query parameter and also becomes
            // Glide's signature, so a changed value gives a new cache key and a fresh load. A
            // profile URL without that value is loaded unchanged.
            if (lastModified != null) {
                imageURI += "?signature=" + lastModified;
                options = options.signature(new ObjectKey(lastModified));
            }

            RequestBuilder<Drawable> requestBuilder = Glide.with(avatarView).load(imageURI);
            if (requestListener != null) {
                requestBuilder = requestBuilder.listener(requestListener);
            }
            // Shows dummy_user while loading, unlike setAvatarView, which has no placeholder.
            requestBuilder.placeholder(R.drawable.dummy_user).apply(options).into(avatarView);
        }
    }

    /**
     * Circle-cropped load of the item's imageUrl with no placeholder or listener; a null item
     * leaves the view untouched.
     */
    private static void setAvatarView(ImageView avatarView, UserRankingItemDataProvider userRanking) {

        if (userRanking != null) {
            String imageURI = userRanking.imageUrl;

            RequestOptions options = RequestOptions.circleCropTransform();

            Glide.with(avatarView).load(imageURI).apply(options).into(avatarView);
        }
    }

    @Override
    protected void bind(AbstractRecycleAdapter.ViewHolder holder, UserRankingItemDataProvider item, int index) {

        // onCreateViewHolder gives both row types a MemberRankingViewHolder, and
        // MemberRankingMeViewHolder overrides bind, so this cast still reaches the right binding;
        // other types are ignored.
        switch (item.type) {
            case TYPE_USER_RANKING:
            case TYPE_USER_RANKING_ME:
                ((MemberRankingViewHolder) holder).bind(item);
                break;
        }
    }

    @Override
    public MemberRankingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MemberRankingViewHolder holder;
        View view;

        // Each row type gets its own layout, and the user's row also gets the subclass holder; any
        // other type throws.
        switch (viewType) {
            case TYPE_USER_RANKING:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pool_rank_value, parent, false);
                holder = new MemberRankingViewHolder(view);
                break;
            case TYPE_USER_RANKING_ME:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pool_rank_value_me, parent, false);
                holder = new MemberRankingMeViewHolder(view);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + viewType);
        }

        return holder;
    }

    public int getIndexMe() {
        return this.indexMe;
    }

    public boolean isInvalidated() {
        return this.invalidated;
    }

    /**
     * Caches the four child views found by id so that bind does no lookups.
     */
    public static class MemberRankingViewHolder extends AbstractRecycleAdapter.ViewHolder {
        TextView nameView;
        ImageView avatarView;
        TextView rankView;
        TextView scoreView;

        MemberRankingViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.label);
            avatarView = itemView.findViewById(R.id.image);
            rankView = itemView.findViewById(R.id.rank);
            scoreView = itemView.findViewById(R.id.value);
        }

        public void bind(UserRankingItemDataProvider userRanking) {
            setValues(false, nameView, rankView, scoreView, userRanking);
            setAvatarView(avatarView, userRanking);
        }
    }

    public static class MemberRankingMeViewHolder extends MemberRankingViewHolder {

        public MemberRankingMeViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Same text binding with the user's styling, plus the profile-aware avatar load without a
         * listener.
         */
        public void bind(UserRankingItemDataProvider userRanking) {
            setValues(true, nameView, rankView, scoreView, userRanking);
            setAvatarViewMe(avatarView, userRanking, null);
        }
    }

    /**
     * Holds the user's row inflated with the RecyclerView as layout parent but not attached to it,
     * so the caller decides where itemView goes.
     */
    public static class MemberRankingViewMe {
        RecyclerView recyclerView;

        public View itemView;

        TextView nameView;
        ImageView avatarView;
        TextView rankView;
        TextView scoreView;

        public MemberRankingViewMe(RecyclerView recyclerView) {
            itemView = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.pool_rank_value_me_fixed, recyclerView, false);
            this.recyclerView = recyclerView;

            nameView = itemView.findViewById(R.id.label);
            avatarView = itemView.findViewById(R.id.image);
            rankView = itemView.findViewById(R.id.rank);
            scoreView = itemView.findViewById(R.id.value);
        }

        public void bind(UserRankingItemDataProvider userRanking) {
            setValues(true, nameView, rankView, scoreView, userRanking);

            RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // After the avatar loads, position 0 of the list's adapter is marked changed
                    // with a false payload, but only when the list has items. Returning false lets
                    // Glide still set the drawable on the view.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if ((resource != null) && (adapter != null) && (adapter.getItemCount() > 0)) {
                        adapter.notifyItemChanged(0, false);
                    }
                    return false;
                }
            };
            setAvatarViewMe(avatarView, userRanking, requestListener);
        }
    }

    /**
     * The user's row gets lines above and below, and the row just above it draws none so the lines
     * don't double. Other rows draw a bottom line that starts at the name's left edge.
     */
    public static class PoolRankinsItemDecoration extends SimpleItemDecoration {

        int defaultPadding = 0;

        public PoolRankinsItemDecoration(Context context, int left, int right) {
            super(context, left, right);
            defaultPadding = context.getResources().getDimensionPixelSize(R.dimen.default_padding);
        }

        @Override
        protected void drawOver(Canvas canvas, View item, RecyclerView recyclerView, int left, int right, int index, boolean lastElement) {

            MemberRankingsRecycleAdapter.MemberRankingViewHolder holder;
            int position = recyclerView.getChildAdapterPosition(item);
            // A negative position, such as a view no longer bound to an item, skips the type
            // checks and falls through to the ordinary divider.
            if (position >= 0) {
                MemberRankingsRecycleAdapter adapter = (MemberRankingsRecycleAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    UserRankingItemDataProvider data = adapter.getItem(position);
                    if (data.type == MemberRankingsRecycleAdapter.TYPE_USER_RANKING_ME) {
                        drawDivider(canvas, item, left, right, 0, Location.Bottom);
                        // The first row gets no top line.
                        if (position > 0) {
                            drawDivider(canvas, item, left, right, 0, Location.Top);
                        }
                        return;
                    } else {
                        int nextPosition = position + 1;
                        if (nextPosition < adapter.getItemCount()) {
                            data = adapter.getItem(nextPosition);
                            if (data.type == MemberRankingsRecycleAdapter.TYPE_USER_RANKING_ME) {
                                return;
                            }
                        }
                    }
                }
            }

            // The last element never draws a bottom divider.
            if (!lastElement) {

                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(item);
                if (viewHolder instanceof MemberRankingsRecycleAdapter.MemberRankingViewHolder) {
                    holder = (MemberRankingsRecycleAdapter.MemberRankingViewHolder) viewHolder;
                    int leftOffset = holder.nameView.getLeft();
                    // Starting at the name view's left edge keeps the line clear of anything drawn
                    // left of the name.
                    drawDivider(canvas, item, leftOffset, right - insetRight, 0, Location.Bottom);
                } else {
                    drawInsetDivider(canvas, item, left, right, 0, Location.Bottom);
                }
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Zero offsets mean the dividers are drawn over the rows and take no extra space.
            outRect.left = outRect.right = outRect.top = outRect.bottom = 0;
        }
    }
}
