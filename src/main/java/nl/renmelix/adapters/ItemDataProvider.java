package nl.renmelix.adapters;

/**
 * Base of every list row. type is the adapter's view type; it defaults to 0 because it is unboxed
 * in getItemViewType.
 */
public class ItemDataProvider {
    public Integer type = 0;
    public boolean selected;

    public ItemDataProvider() {
    }

    public ItemDataProvider(Integer type) {
        this.type = type;
    }
}
