/*
 * Lays out a section header as a title, either text or image, followed by a drop arrow, with each
 * child vertically centred. onFinishInflate finds the three children by id. onMeasure measures the
 * arrow first and gives the title whatever width remains, shrinking text that does not fit.
 * onLayout places them from left to right, or puts the title at the right edge in right-to-left
 * mode.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.util.FlipboardUtil;

public class SectionTitleView extends ViewGroup {
    private View titleView;
    private View titleImageView;
    private View dropArrowView;
    /**
     * Used as the floor, in pixels, for the title's shrunken text size, not as a view height.
     */
    private final int minimumTitleHeight = getResources().getDimensionPixelSize(R.dimen.header_title_minimum);

    public SectionTitleView(Context context) {
        this(context, null);
    }

    public SectionTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.header_title);
        titleImageView = findViewById(R.id.header_title_image);
        dropArrowView = findViewById(R.id.header_drop_arrow);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);

        // The height inside the vertical padding, clamped at zero, caps each child's height
        // through an AT_MOST spec.
        int contentHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingBottom() - getPaddingTop();
        int dropArrowHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(0, contentHeight), MeasureSpec.AT_MOST);

        if (dropArrowView.getVisibility() != View.GONE) {
            // The arrow gets the parent's full width spec, since it is measured before anything
            // else claims space.
            dropArrowView.measure(widthMeasureSpec, dropArrowHeightMeasureSpec);
        }
        int contentWidth = getPaddingLeft() + getPaddingRight()
                + dropArrowView.getMeasuredWidth();
        int contentMaxHeight = dropArrowView.getMeasuredHeight();
        // Width left for the title once padding and arrow are taken. For example, 300 px wide with
        // 10 px padding on each side and a 40 px arrow leaves 240.
        int maxSizeLeftAvailale = selfWidth - contentWidth;
        if (titleView.getVisibility() == View.VISIBLE) {
            // The title is first measured unbounded to learn its natural width.
            titleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), dropArrowHeightMeasureSpec);
            if (titleView.getMeasuredWidth() > maxSizeLeftAvailale) {
                AutoSizeTextView autoResizingView = (AutoSizeTextView) titleView;
                // Text size scales by free width over natural width: a 250 px title at size 40
                // with 200 px free gives 32, raised to minimumTitleHeight if lower. The second
                // measure then caps the width at the free space.
                int newFontSize = (int) (autoResizingView.getTextSize() * (double) maxSizeLeftAvailale / titleView.getMeasuredWidth());
                autoResizingView.applyTextSize(TypedValue.COMPLEX_UNIT_PX,
                        Math.max(newFontSize, minimumTitleHeight));
                titleView.measure(MeasureSpec.makeMeasureSpec(maxSizeLeftAvailale, MeasureSpec.AT_MOST),
                        dropArrowHeightMeasureSpec);
            }
            contentWidth += titleView.getMeasuredWidth();
        } else {
            // When the text title is not visible, the image title is measured within the remaining
            // width instead.
            titleImageView.measure(MeasureSpec.makeMeasureSpec(maxSizeLeftAvailale, MeasureSpec.AT_MOST), dropArrowHeightMeasureSpec);
            contentWidth += titleImageView.getMeasuredWidth();
        }

        int selfMeasuredWidth;
        int selfMeasuredHeight;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // An EXACTLY spec takes the given size; otherwise the content size is reported, and that
        // height comes from the arrow alone, not from the title.
        if (widthMode == MeasureSpec.EXACTLY) {
            selfMeasuredWidth = selfWidth;
        } else {
            selfMeasuredWidth = contentWidth;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            selfMeasuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            selfMeasuredHeight = contentMaxHeight;
        }
        setMeasuredDimension(selfMeasuredWidth, selfMeasuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int nextX = getPaddingLeft();
        final int right = r - l - getPaddingRight();
        final int bottom = b - t;

        if (titleView.getVisibility() == View.VISIBLE) {
            // Children are centred in the full height, ignoring top and bottom padding.
            int listItemTop = (bottom - titleView.getMeasuredHeight()) / 2;
            // In right-to-left mode the title sits flush against the right padding and nextX stays
            // at the left padding, so the arrow lands on the left.
            if (FlipboardUtil.isRtl()) {
                titleView.layout(right - titleView.getMeasuredWidth(), listItemTop, right, listItemTop + titleView.getMeasuredHeight());
            } else {
                titleView.layout(nextX, listItemTop, nextX + titleView.getMeasuredWidth(), listItemTop + titleView.getMeasuredHeight());
                nextX += titleView.getMeasuredWidth();
            }
        } else {
            int listItemTop = (bottom - titleImageView.getMeasuredHeight()) / 2;
            if (FlipboardUtil.isRtl()) {
                titleImageView.layout(right - titleImageView.getMeasuredWidth(), listItemTop, right, listItemTop + titleImageView.getMeasuredHeight());
            } else {
                titleImageView.layout(nextX, listItemTop, nextX + titleImageView.getMeasuredWidth(), listItemTop + titleImageView.getMeasuredHeight());
                nextX += titleImageView.getMeasuredWidth();
            }
        }

        // A GONE arrow is neither laid out here nor measured in onMeasure.
        if (dropArrowView.getVisibility() != View.GONE) {
            int dropArrowHeightOffset = (bottom - dropArrowView.getMeasuredHeight()) / 2;
            dropArrowView.layout(nextX, dropArrowHeightOffset, nextX + dropArrowView.getMeasuredWidth(), dropArrowHeightOffset + dropArrowView.getMeasuredHeight());
        }
    }
}
