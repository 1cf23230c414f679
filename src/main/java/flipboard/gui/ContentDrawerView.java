package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import flipboard.app.R;
import flipboard.toolbox.ViewUtils;

/**
 * The root of a content list screen ({@code content_drawer_menu}: a toolbar over a list). When
 * there is nothing to list, {@link #showEmptyState} lays a message over the list; it may be called
 * from any thread.
 */
public class ContentDrawerView extends FrameLayout {
    private FLTextView emptyStateView;

    public ContentDrawerView(Context context) {
        super(context);
    }

    public ContentDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentDrawerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showEmptyState() {
        // Posted so callers on any thread are allowed; the view is only touched on its own thread.
        post(new Runnable() {
            @Override
            public void run() {
                // Created once, on first use, and added last so it is drawn over the list; later
                // calls only show it again.
                if (emptyStateView == null) {
                    emptyStateView = new FLTextView(getContext());
                    emptyStateView.setGravity(Gravity.CENTER);
                    // 24 dp, converted to pixels for this screen's density.
                    int padding = ViewUtils.dpToPx(24, getContext());
                    emptyStateView.setPadding(padding, padding, padding, padding);
                    emptyStateView.setText(R.string.toc_no_items_error_msg);
                    addView(emptyStateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                }
                emptyStateView.setVisibility(VISIBLE);
            }
        });
    }
}
