/*
 * Draws a divider from the theme's android:listDivider drawable below each attached RecyclerView
 * child except the last, painting it over the item content. The constructor resolves the drawable
 * and turns two optional dimension resource ids into pixel insets. onDrawOver walks the attached
 * children and passes each one to drawOver. Subclasses can override drawOver to pick Top, Bottom
 * or Middle placement, and to choose between drawInsetDivider and drawDivider, which computes the
 * line and paints.
 */
package nl.renmelix.decorators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleItemDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    protected int insetLeft;
    protected int insetRight;

    private final Drawable mDivider;

    public SimpleItemDecoration(Context context, @DimenRes int insetLeft, @DimenRes int insetRight) {
        // A resource id of 0 means no inset. Any other id is read as a dimension and truncated to
        // whole pixels.
        this.insetLeft = insetLeft == 0 ? 0 : (int) context.getResources().getDimension(insetLeft);
        this.insetRight = insetRight == 0 ? 0 : (int) context.getResources().getDimension(insetRight);

        TypedValue val = new TypedValue();
        context.getTheme().resolveAttribute(ATTRS[0], val, true);

        mDivider = AppCompatResources.getDrawable(context, val.resourceId);
    }


    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent,
                           @NonNull RecyclerView.State state) {
        // The horizontal bounds leave out the RecyclerView's own padding, so dividers stay inside
        // the content area.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // The index counts attached child views, not adapter positions. The last flag marks
            // the last attached view.
            drawOver(c, child, parent, left, right, i, i == childCount - 1);
        }
    }

    public enum Location {Top, Bottom, Middle}

    /**
     * Narrows the bounds by the pixel insets from the constructor before drawing.
     */
    protected void drawInsetDivider(Canvas c, View source, int left, int right, float offset, Location location) {
        drawDivider(c, source, left + insetLeft, right - insetRight, offset, location);
    }

    protected void drawDivider(Canvas c, View source, int left, int right, float offset, Location location) {
        // When no divider drawable was loaded, nothing is drawn.
        if (mDivider == null) {
            return;
        }
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) source.getLayoutParams();
        final float translationY = source.getTranslationY();
        final int bottom = source.getBottom();
        final int top = source.getTop();
        final int bottomMargin = params.bottomMargin;
        final int topMargin = params.topMargin;

        // The default is the Bottom placement: the outer edge of the bottom margin. translationY
        // is added so the divider follows items that are moved vertically.
        int line = bottom + bottomMargin + Math.round(translationY);

        if (location == Location.Bottom) {
            line = bottom + bottomMargin + Math.round(translationY);
        }
        if (location == Location.Top) {
            line = top - topMargin + Math.round(translationY);
        }
        if (location == Location.Middle) {
            int endLine = bottom + bottomMargin + Math.round(translationY);
            int startLine = top - topMargin + Math.round(translationY);
            int height = endLine - startLine;
            line = startLine + height / 2;
        }

        // The caller's offset shifts the line further and is rounded to a whole pixel.
        line = Math.round(line + offset);

        // The divider's top edge sits on the line and extends down by the drawable's intrinsic
        // height.
        mDivider.setBounds(left, line, right, line + mDivider.getIntrinsicHeight());
        mDivider.draw(c);
    }

    protected void drawOver(Canvas c, View source, RecyclerView parent, int left, int right, int index, boolean lastElement) {
        // No divider is drawn after the last attached child.
        if (lastElement) return;

        drawInsetDivider(c, source, left, right, 0f, Location.Bottom);
    }
}
