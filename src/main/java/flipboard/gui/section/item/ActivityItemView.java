/*
 * Lays out a one-line header above a single wrapped child view and passes binding through to that
 * child. bindItem sets the header text, hides the header when the text is empty, and binds the
 * child to the item the activity refers to, or to the item itself when it refers to none. The
 * child is bound only if setChildView has already put it in place. Measuring gives the child all
 * the height the header leaves, and any other child is pinned to the top-right corner.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.item.FeedItemHolder;
import flipboard.gui.section.ItemAuthorNames;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * Wraps the view of the item an activity refers to (setChildView) under a line that says what
 * happened to it. Bound to the activity item, it binds its child to the item referred to. Other
 * children from the layout file (carets) sit in the top right corner.
 */
public class ActivityItemView extends ViewGroup implements FeedItemHolder {
    /**
     * Added first in the constructor, before any child from a layout file or setChildView.
     */
    final TextView headerView;
    View childView;
    FeedItem item;

    public ActivityItemView(Context context) {
        this(context, null);
    }

    public ActivityItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerView = new TextView(context);
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        headerView.setTextColor(Color.DKGRAY);
        headerView.setSingleLine();
        headerView.setEllipsize(TextUtils.TruncateAt.END);
        int space = context.getResources().getDimensionPixelSize(R.dimen.item_space);
        headerView.setPadding(space, space / 2, space, 0);
        addView(headerView);
    }

    public void setChildView(View view) {
        // Only the previous wrapped child is removed; other children such as carets stay.
        if (childView != null) {
            removeView(childView);
        }
        childView = view;
        addView(view);
    }

    /**
     * The line above the child: why the item is in the feed.
     */
    CharSequence getHeaderText(Section section, FeedItem item) {
        // Takes the reason the item is in the feed and falls back to the item's title when that
        // reason is null or empty. Subclasses override this, as the native ad view does to show
        // the sponsor instead.
        CharSequence reason = ItemAuthorNames.getReasonText(item, section, "layout", false);
        return !TextUtils.isEmpty(reason) ? reason : item.getTitle();
    }

    @Override
    public void bindItem(Section section, FeedItem item) {
        this.item = item;
        CharSequence header = getHeaderText(section, item);
        headerView.setText(header);
        headerView.setVisibility(TextUtils.isEmpty(header) ? GONE : VISIBLE);
        FeedItem shown = item.refersTo != null ? item.refersTo : item;
        // A child that is not a FeedItemHolder is shown but never bound.
        if (childView instanceof FeedItemHolder) {
            ((FeedItemHolder) childView).bindItem(section, shown);
        }
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int headerHeight = 0;
        if (headerView.getVisibility() != GONE) {
            headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            headerHeight = headerView.getMeasuredHeight();
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == childView) {
                // The wrapped child gets exactly the height the header leaves, and never less than
                // zero: a 300 px card with a 40 px header gives it 260 px.
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.max(0, height - headerHeight), MeasureSpec.EXACTLY));
            } else if (child != headerView) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int headerHeight = headerView.getVisibility() != GONE ? headerView.getMeasuredHeight() : 0;
        headerView.layout(0, 0, width, headerHeight);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == childView) {
                // Children are placed using the heights found in onMeasure, so the child starts
                // directly under the header with no gap.
                child.layout(0, headerHeight, width, headerHeight + child.getMeasuredHeight());
            } else if (child != headerView) {
                // Extra children keep their measured size and are right-aligned at the top, over
                // the wrapped child's corner.
                child.layout(width - child.getMeasuredWidth(), 0, width, child.getMeasuredHeight());
            }
        }
    }
}
