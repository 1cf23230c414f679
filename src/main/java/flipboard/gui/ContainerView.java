package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import flipboard.app.flipping.FlipView;

/**
 * A view group that stacks its children, the base of the views shown on flip pages. It knows how
 * far the page holding a view is from the page in front ({@link #getPageOffset}).
 */
public class ContainerView extends FrameLayout {

    public ContainerView(Context context) {
        super(context);
    }

    public ContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * How many pages the page holding the view is after (positive) or before (negative) the page
     * in front of its flip view; 0 when it is in front or not on a flip view.
     */
    public static int getPageOffset(View view) {
        View child = view;
        ViewParent parent = view.getParent();
        // Walks up until a FlipView is found; the walk ends at the root, whose parent is not a
        // View.
        while (parent instanceof View) {
            if (parent instanceof FlipView) {
                FlipView flipView = (FlipView) parent;
                // child is the ancestor directly under the FlipView, that is, the page holding the
                // view.
                int index = flipView.getFlippableViews().indexOf(child);
                // Page at index 3 with page 1 in front gives 2; a child that is not one of the
                // flippable pages gives 0.
                return index >= 0 ? index - flipView.getCurrentViewIndex() : 0;
            }
            child = (View) parent;
            parent = parent.getParent();
        }
        return 0;
    }
}
