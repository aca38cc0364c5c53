/*
 * Adapter for the match detail page. onCreateViewHolder picks a layout per row type and bind fills
 * it; taps on section headers and side labels change the open sections or the side of the hosting
 * MatchDetailRecycleFragment and then ask it to fetch again. The row classes below carry a section
 * key and a side, which MatchItemDataProvider.getData uses to drop rows of closed sections or of
 * the other side before they reach this adapter. The fragment is looked up again on every bind and
 * tap through the weak reference the base holds, so nothing here acts once it is gone.
 */
package nl.renmelix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import nl.renmelix.decorators.SimpleItemDecoration;
import nl.renmelix.fragment.MatchDetailRecycleFragment;
import nl.renmelix.wk2014_base.CommentaryActivity;
import nl.renmelix.wk2014_base.R;

/**
 * Match detail rows: the match (1), collapsible section headers (2),
 * text lines (3), a left/right team switch (4), a commentary link (5) and a banner (18). Section
 * and side clicks change the fragment's choice and fetch the page again.
 */
public class MatchDetailRecycleAdapter extends AbstractRecycleAdapter<ItemDataProvider, AbstractRecycleAdapter.ViewHolder> {
    public static final int TYPE_MATCH = 1;
    public static final int TYPE_SECTION = 2;
    public static final int TYPE_LINE = 3;
    public static final int TYPE_SIDE = 4;
    public static final int TYPE_COMMENTARY = 5;
    public static final int TYPE_AD = 18;

    /**
     * Used to start the commentary screen.
     */
    private final Context context;

    public MatchDetailRecycleAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_AD:
                return new AdViewHolder(parent);
            case TYPE_MATCH:
                return new SchemaRecycleAdapter.MatchViewHolder(inflater.inflate(R.layout.schema_match_item, parent, false));
            case TYPE_SECTION:
                return new ViewHolder(inflater.inflate(R.layout.select_dropdown, parent, false));
            case TYPE_SIDE:
                return new ViewHolder(inflater.inflate(R.layout.match_detail_side, parent, false));
            // Line rows, commentary rows and any unknown type share the line layout.
            default:
                return new ViewHolder(inflater.inflate(R.layout.match_detail_line, parent, false));
        }
    }

    private MatchDetailRecycleFragment detailFragment() {
        // Null when no fragment is set, it has been collected, or it is of another kind.
        return getFragment() instanceof MatchDetailRecycleFragment ? (MatchDetailRecycleFragment) getFragment() : null;
    }

    /**
     * Rows depend on the open sections and the side, so the page is built again.
     */
    private void refetch() {
        MatchDetailRecycleFragment fragment = detailFragment();
        // Fetches only while the fragment's UI is active; an error passed to the callback is
        // ignored.
        if (fragment != null && fragment.isFragmentUIActive()) {
            fragment.fetch(e -> {
                // the toggle stays; a failed reload keeps the current rows
            }, false);
        }
    }

    @Override
    protected void bind(ViewHolder holder, ItemDataProvider item, int position) {
        MatchDetailRecycleFragment fragment = detailFragment();
        // For section and commentary rows the base class's tap listener on this view is replaced
        // below; line and side rows keep it.
        View view = holder.itemView;
        if (item instanceof AdItemDataProvider) {
            ((AdViewHolder) holder).bind((AdItemDataProvider) item);
        } else if (item instanceof MatchItemDataProvider) {
            ((SchemaRecycleAdapter.MatchViewHolder) holder).bind((MatchItemDataProvider) item, null, null);
        } else if (item instanceof SectionItemDataProvider) {
            SectionItemDataProvider section = (SectionItemDataProvider) item;
            // A section counts as closed when the fragment is missing or has no set of open
            // sections.
            boolean open = fragment != null && fragment.getOpenSections() != null && fragment.isSectionSelected(section.key);
            view.findViewById(R.id.image).setVisibility(View.GONE);
            TextView button = view.findViewById(R.id.section_button);
            // The marker in front of the title differs between open and closed.
            button.setText((open ? "\u25BE " : "\u25B8 ") + section.title);
            button.setSelected(open);
            view.setOnClickListener(v -> {
                MatchDetailRecycleFragment f = detailFragment();
                // The fragment is read again at tap time rather than taken from bind; without a
                // set of open sections the tap does nothing.
                if (f != null && f.getOpenSections() != null) {
                    f.setSectionSelected(section.key, !f.isSectionSelected(section.key));
                    refetch();
                }
            });
        } else if (item instanceof SideItemDataProvider) {
            SideItemDataProvider side = (SideItemDataProvider) item;
            // With no fragment the left side is shown as chosen.
            MatchDetailRecycleFragment.Side current = fragment == null ? MatchDetailRecycleFragment.Side.LEFT : fragment.getSide();
            bindSide(view.findViewById(R.id.side_left), side.leftTitle, current == MatchDetailRecycleFragment.Side.LEFT, MatchDetailRecycleFragment.Side.LEFT);
            bindSide(view.findViewById(R.id.side_right), side.rightTitle, current == MatchDetailRecycleFragment.Side.RIGHT, MatchDetailRecycleFragment.Side.RIGHT);
        } else if (item instanceof LineItemDataProvider) {
            LineItemDataProvider line = (LineItemDataProvider) item;
            setText(view.findViewById(R.id.line_left), line.left);
            setText(view.findViewById(R.id.line_text), line.text);
            setText(view.findViewById(R.id.line_right), line.right);
        } else if (item instanceof CommentaryItemDataProvider) {
            CommentaryItemDataProvider commentary = (CommentaryItemDataProvider) item;
            // The outer parts are cleared so a recycled line layout shows only the title.
            setText(view.findViewById(R.id.line_left), null);
            setText(view.findViewById(R.id.line_text), commentary.title);
            setText(view.findViewById(R.id.line_right), null);
            view.setOnClickListener(v -> {
                MatchDetailRecycleFragment f = detailFragment();
                // The fragment's state is needed to open the commentary screen in the row's
                // language.
                if (f != null && f.state != null) {
                    CommentaryActivity.show(context, commentary.lang, f.state);
                }
            });
        }
    }

    private void bindSide(TextView view, String title, boolean selected, MatchDetailRecycleFragment.Side side) {
        view.setText(title);
        view.setSelected(selected);
        // The side not chosen is dimmed to half opacity.
        view.setAlpha(selected ? 1f : 0.5f);
        view.setOnClickListener(v -> {
            MatchDetailRecycleFragment f = detailFragment();
            // Tapping the side already chosen does nothing, so no refetch is started.
            if (f != null && f.getSide() != side) {
                f.setSide(side);
                refetch();
            }
        });
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        // Visibility is set both ways because views are recycled: a line with a left part and text
        // but no right part shows two views and hides the third, and a later line reusing it shows
        // all three again.
        view.setVisibility(StringUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Base of the detail rows: shown only while section (if any) is open and side (if any) is the
     * fragment's side.
     */
    public static class DetailItemDataProvider extends ItemDataProvider {
        /**
         * Null means the row belongs to no section and is kept whichever sections are open.
         */
        public String section;
        /**
         * Null means the row is shown on both sides.
         */
        public MatchDetailRecycleFragment.Side side;

        public DetailItemDataProvider(Integer type, String section, MatchDetailRecycleFragment.Side side) {
            super(type);
            this.section = section;
            this.side = side;
        }
    }

    public static class SectionItemDataProvider extends DetailItemDataProvider {
        public String key;
        public String title;

        public SectionItemDataProvider(String key, String title) {
            // Headers have neither section nor side, so they are never filtered out.
            super(TYPE_SECTION, null, null);
            this.key = key;
            this.title = title;
        }
    }

    public static class LineItemDataProvider extends DetailItemDataProvider {
        public String left;
        public String text;
        public String right;

        public LineItemDataProvider(String section, MatchDetailRecycleFragment.Side side, String left, String text, String right) {
            super(TYPE_LINE, section, side);
            this.left = left;
            this.text = text;
            this.right = right;
        }
    }

    public static class SideItemDataProvider extends DetailItemDataProvider {
        public String leftTitle;
        public String rightTitle;

        public SideItemDataProvider(String section, String leftTitle, String rightTitle) {
            // A side switch sits inside a section but belongs to no side.
            super(TYPE_SIDE, section, null);
            this.leftTitle = leftTitle;
            this.rightTitle = rightTitle;
        }
    }

    public static class CommentaryItemDataProvider extends DetailItemDataProvider {
        public String title;
        public String lang;

        public CommentaryItemDataProvider(String title, String lang) {
            // Commentary links are never filtered out.
            super(TYPE_COMMENTARY, null, null);
            this.title = title;
            this.lang = lang;
        }
    }

    public static class MatchItemDecoration extends SimpleItemDecoration {
        public MatchItemDecoration(Context context, int insetLeft, int insetRight) {
            super(context, insetLeft, insetRight);
        }
    }
}
