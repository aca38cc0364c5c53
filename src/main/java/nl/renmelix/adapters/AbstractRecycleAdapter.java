/*
 * Generic RecyclerView adapter that keeps its rows in an internal list, uses each row's type as
 * the view type, and routes row taps through onItemSelected to a listener. Subclasses create
 * holders and fill them in bind. The list is changed through setItems, insert and the remove
 * methods, of which only insert and remove notify. It also remembers the attached RecyclerView for
 * scrolling, holds its fragment weakly, and provides a banner row with its holder and a
 * swipe-to-delete callback.
 */
package nl.renmelix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter over a list of ItemDataProvider rows; the row's type is its view type. A row click
 * goes through onItemSelected to the OnItemSelectedListener.
 */
public abstract class AbstractRecycleAdapter<T extends ItemDataProvider, VH extends AbstractRecycleAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    private List<T> items;
    private WeakReference<Fragment> fragment;
    private OnItemSelectedListener<T> onItemSelectedListener;
    /**
     * Set while attached to a list, null otherwise.
     */
    protected RecyclerView recyclerView;

    public interface OnItemSelectedListener<T> {
        void onItemSelected(T item);
    }

    protected AbstractRecycleAdapter() {
    }

    protected abstract void bind(VH holder, T item, int position);

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // Set before bind, so bind may replace it for rows with their own click action.
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time because the one passed to onBindViewHolder can be
            // stale after inserts or removals; NO_POSITION means the row is being removed, so the
            // tap is ignored.
            int pos = holder.getBindingAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                onItemSelected(this, recyclerView, v, pos);
            }
        });
        bind(holder, getItem(position), position);
    }

    /**
     * Subclasses can override this to react differently; getItem returns null for a position that
     * is out of range.
     */
    protected void onItemSelected(AbstractRecycleAdapter adapter, RecyclerView recyclerView, View view, int position) {
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(getItem(position));
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row needs a non-null type, since it is unboxed here.
        return getItem(position).type;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Copies the list and does not notify; the caller does.
     */
    public void setItems(List<T> items) {
        // The copy keeps later changes to the caller's list out of the adapter.
        this.items = items == null ? null : new ArrayList<>(items);
    }

    public List<T> getItems() {
        // Returns the adapter's own list, so changes made through it are not notified.
        return items;
    }

    public T getItem(int position) {
        // Returns null instead of throwing when there is no list or the position is out of range.
        return items == null || position < 0 || position >= items.size() ? null : items.get(position);
    }

    /**
     * Index of this very object (identity), or -1.
     */
    public int getItemPosition(T item) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                // Identity, not equals: a row type that compares by id would otherwise match a
                // different object with the same id.
                if (items.get(i) == item) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void insert(List<T> newItems, int index, boolean animate) {
        if (items == null) {
            items = new ArrayList<>();
        }
        // index must lie between 0 and the current size, or addAll throws. Example: with 3 rows,
        // inserting 2 at index 1 notifies the range (1, 2).
        items.addAll(index, newItems);
        if (animate) {
            notifyItemRangeInserted(index, newItems.size());
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Removes exactly these objects, which are expected to be contiguous.
     */
    public void remove(List<T> removed, boolean animate) {
        if (items == null || removed.isEmpty()) {
            return;
        }
        int start = getItemPosition(removed.get(0));
        if (start < 0) {
            return;
        }
        int count = 0;
        // Each removal shifts the next row into start, so start stays fixed. With [A, B, C, D] and
        // removed [B, C], start is 1 and both go, notifying (1, 2); with removed [B, D], C stops
        // the loop after B and count is 1.
        while (start < items.size() && count < removed.size() && items.get(start) == removed.get(count)) {
            items.remove(start);
            count++;
        }
        if (animate) {
            notifyItemRangeRemoved(start, count);
        } else {
            notifyDataSetChanged();
        }
    }

    public void remove(int position, boolean animate) {
        // Positions out of range are ignored.
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        items.remove(position);
        if (animate) {
            notifyItemRemoved(position);
        } else {
            notifyDataSetChanged();
        }
    }

    public int getItemCountOfType(int type) {
        int count = 0;
        if (items != null) {
            for (T item : items) {
                if (item.type == type) {
                    count++;
                }
            }
        }
        return count;
    }

    void clear() {
        // Does not notify; reset does.
        items = null;
    }

    public void reset() {
        clear();
        notifyDataSetChanged();
    }

    public void setFragment(Fragment fragment) {
        // Held weakly, so the adapter does not keep a destroyed fragment alive; getFragment then
        // returns null.
        this.fragment = new WeakReference<>(fragment);
    }

    public Fragment getFragment() {
        return fragment == null ? null : fragment.get();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
        this.onItemSelectedListener = listener;
    }

    /**
     * Jumps to position, putting it at the top of the list.
     */
    public void scrollToPosition(int position, int scrollDirection) {
        // Only a LinearLayoutManager is handled; offset 0 aligns the row's top with the list's
        // top. When the adapter is not attached nothing happens.
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * A banner row. The same AdView is reused on each reload, so the holder re-parents it.
     */
    public static class AdItemDataProvider extends ItemDataProvider {
        public AdView adView;

        public AdItemDataProvider(Integer type, AdView adView) {
            super(type);
            this.adView = adView;
        }
    }

    public static class AdViewHolder extends ViewHolder {
        private final FrameLayout container;

        public AdViewHolder(ViewGroup parent) {
            // The holder's view is a plain FrameLayout, full width and as tall as the banner
            // inside it.
            super(new FrameLayout(parent.getContext()));
            container = (FrameLayout) itemView;
            container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        public void bind(AdItemDataProvider item) {
            // Cleared first so a recycled holder drops a banner it showed before.
            container.removeAllViews();
            if (item.adView != null) {
                // A view can have only one parent, so the AdView is detached from its previous
                // container before it is added here.
                if (item.adView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) item.adView.getParent()).removeView(item.adView);
                }
                container.addView(item.adView);
            }
        }
    }

    /**
     * Swipe left or right deletes a row when canDelete allows it.
     */
    public static class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {
        private final OnDeleteListener listener;

        public interface OnDeleteListener {
            void onItemDelete(int position);
        }

        public SwipeToDeleteCallback(Context context, OnDeleteListener listener) {
            // No drag directions; swipes work both ways.
            super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
            this.listener = listener;
        }

        public boolean canDelete(RecyclerView.ViewHolder viewHolder) {
            return true;
        }

        @Override
        public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Returning 0 disables swiping for that row.
            return canDelete(viewHolder) ? super.getSwipeDirs(recyclerView, viewHolder) : 0;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            // The position can be NO_POSITION if the row is already gone, so the listener has to
            // allow for it.
            listener.onItemDelete(viewHolder.getBindingAdapterPosition());
        }
    }
}
