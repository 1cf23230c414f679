package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the hand-laid-out views: subclasses measure their children with
 * {@link #measureChildView} and place them with the layout helpers, which honour the children's
 * margins and skip GONE children. Children get margin layout params.
 */
public abstract class FLViewGroup extends ViewGroup {

    public FLViewGroup(Context context) {
        super(context);
    }

    public FLViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Measures a child within the specs, less its margins; a GONE child is left as it is.
     */
    protected void measureChildView(View child, int widthMeasureSpec, int heightMeasureSpec) {
        if (child != null && child.getVisibility() != GONE) {
            // Nothing of the spec counts as used, so each child is measured against the whole spec
            // less this group's padding and its own margins.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    /**
     * The height a child takes with its vertical margins; 0 when it is GONE.
     */
    public static int getChildHeight(View child) {
        if (child == null || child.getVisibility() == GONE) {
            return 0;
        }
        MarginLayoutParams params = margins(child);
        // Children whose params are not MarginLayoutParams count as having no margins.
        return child.getMeasuredHeight() + (params != null ? params.topMargin + params.bottomMargin : 0);
    }

    /**
     * The width a child takes with its horizontal margins; 0 when it is GONE.
     */
    public static int getChildWidth(View child) {
        if (child == null || child.getVisibility() == GONE) {
            return 0;
        }
        MarginLayoutParams params = margins(child);
        return child.getMeasuredWidth() + (params != null ? params.leftMargin + params.rightMargin : 0);
    }

    /**
     * The heights of the children added up, margins included.
     */
    public static int getTotalChildHeight(View... children) {
        int total = 0;
        for (View child : children) {
            total += getChildHeight(child);
        }
        return total;
    }

    /**
     * Places a child with its top margin below {@code top}, between left and right by the
     * horizontal part of the gravity.
     *
     * @return the height used, margins included; 0 for a GONE child
     */
    protected int layoutChildFromTop(View child, int top, int left, int right, int gravity) {
        if (child == null || child.getVisibility() == GONE) {
            return 0;
        }
        MarginLayoutParams params = margins(child);
        int topMargin = params != null ? params.topMargin : 0;
        int x = horizontalPosition(child, left, right, gravity);
        int y = top + topMargin;
        // The returned height includes both margins, so a caller stacking children downward can
        // add it to top to get the next child's top.
        child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        return getChildHeight(child);
    }

    /**
     * Places a child with its bottom margin above {@code bottom}, between left and right by the
     * horizontal part of the gravity.
     *
     * @return the height used, margins included; 0 for a GONE child
     */
    protected int layoutChildFromBottom(View child, int bottom, int left, int right, int gravity) {
        if (child == null || child.getVisibility() == GONE) {
            return 0;
        }
        MarginLayoutParams params = margins(child);
        int bottomMargin = params != null ? params.bottomMargin : 0;
        int x = horizontalPosition(child, left, right, gravity);
        // With bottom 500, a bottom margin of 8 and a measured height of 100, the child spans 392
        // to 492.
        int y = bottom - bottomMargin - child.getMeasuredHeight();
        child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        return getChildHeight(child);
    }

    /**
     * Places a child with its left margin at {@code left}, between top and bottom by the
     * vertical part of the gravity.
     */
    protected void layoutView(View child, int left, int top, int bottom, int gravity) {
        if (child == null || child.getVisibility() == GONE) {
            return;
        }
        MarginLayoutParams params = margins(child);
        int x = left + (params != null ? params.leftMargin : 0);
        int height = child.getMeasuredHeight();
        int y;
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.BOTTOM:
                y = bottom - height - (params != null ? params.bottomMargin : 0);
                break;
            case Gravity.CENTER_VERTICAL:
                // Centring ignores the vertical margins: with top 0, bottom 100 and height 40, the
                // child sits at 30.
                y = top + (bottom - top - height) / 2;
                break;
            default:
                y = top + (params != null ? params.topMargin : 0);
                break;
        }
        child.layout(x, y, x + child.getMeasuredWidth(), y + height);
    }

    private static int horizontalPosition(View child, int left, int right, int gravity) {
        MarginLayoutParams params = margins(child);
        int leftMargin = params != null ? params.leftMargin : 0;
        int rightMargin = params != null ? params.rightMargin : 0;
        int width = child.getMeasuredWidth();
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.RIGHT:
                // The right edge less the right margin and the width; any horizontal gravity not
                // matched here takes the left edge plus the left margin.
                return right - rightMargin - width;
            case Gravity.CENTER_HORIZONTAL:
                // Centres within the space left after both margins: left 0, right 200, margins 10
                // and 20 and width 50 give 10 + (200 - 30 - 50) / 2 = 70.
                return left + leftMargin + (right - left - leftMargin - rightMargin - width) / 2;
            default:
                return left + leftMargin;
        }
    }

    private static MarginLayoutParams margins(View child) {
        LayoutParams params = child.getLayoutParams();
        return params instanceof MarginLayoutParams ? (MarginLayoutParams) params : null;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Reads the layout_margin attributes from XML, so margins set in layouts reach the
        // measuring and layout helpers.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params get wrap-content size and zero margins.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams params) {
        // Only width and height carry over from the given params; the margins start at zero.
        return new MarginLayoutParams(params);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams params) {
        // Returning false for other params makes addView convert them through
        // generateLayoutParams, so the margin casts in measureChildWithMargins hold.
        return params instanceof MarginLayoutParams;
    }
}
