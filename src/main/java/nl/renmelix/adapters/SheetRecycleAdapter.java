/*
 * Shows rows of a label and an icon, all from one cell layout: onCreateViewHolder ignores the view
 * type, and bind copies each provider's string and drawable resource id into the holder.
 */
package nl.renmelix.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import nl.renmelix.wk2014_base.R;

public class SheetRecycleAdapter extends AbstractRecycleAdapter<SheetRecycleAdapter.SheetItemDataProvider, SheetRecycleAdapter.SheetItemViewHolder> {

    @Override
    protected void bind(SheetItemViewHolder viewHolder, SheetItemDataProvider item, int position) {
        viewHolder.labelView.setText(item.statItem);
        // The icon is a drawable resource id, resolved through AppCompatResources with the row
        // view's own context.
        viewHolder.imageView.setImageDrawable(AppCompatResources.getDrawable(viewHolder.itemView.getContext(), item.icon));
    }


    @Override
    public SheetItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View sheetItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sheet_item_cell, parent, false);
        return new SheetItemViewHolder(sheetItemView);
    }

    public static class SheetItemViewHolder extends ViewHolder {
        protected TextView labelView;
        protected ImageView imageView;

        public SheetItemViewHolder(View itemView) {
            super(itemView);
            this.labelView = itemView.findViewById(R.id.label);
            this.imageView = itemView.findViewById(R.id.image);
        }
    }

    public static class SheetItemDataProvider extends ItemDataProvider {
        public int icon;
        public String statItem;

        public SheetItemDataProvider(int icon, String statItem) {
            this.statItem = statItem;
            this.icon = icon;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SheetItemDataProvider that = (SheetItemDataProvider) o;

            // Equality looks at statItem only and handles null, so two providers with the same
            // label but different icons are equal.
            return statItem != null ? statItem.equals(that.statItem) : that.statItem == null;
        }

        @Override
        public int hashCode() {
            // A null label hashes to 0, matching equals, which treats two null labels as equal.
            return statItem != null ? statItem.hashCode() : 0;
        }
    }
}
