/*
 * Full-screen overlay that places a hint view next to an anchor view inside the activity's
 * content. show stores both views, adds the hint as the only child and attaches the overlay.
 * Measuring caps the hint's width and height, and layout centres it horizontally below the anchor
 * when the anchor is in the upper half, or above it otherwise. dismiss fades the overlay out over
 * 300 ms and then detaches it.
 */
package flipboard.gui.hints;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.ViewUtils;

public final class EducationHintLayout extends ViewGroup {
    private View anchorView;
    private View contentView;
    /**
     * Taken from item_space; used both as the margin from the screen sides and as the gap between
     * the anchor and the hint.
     */
    private final int spacing;

    public EducationHintLayout(Context context) {
        super(context);
        this.spacing = context.getResources().getDimensionPixelSize(R.dimen.item_space);
    }

    /**
     * Must be called before measuring or layout, since both use the anchor and content views.
     */
    public final void show(Activity activity, View whereTheHintIs, View whatTheHintSays) {
        this.anchorView = whereTheHintIs;
        this.contentView = whatTheHintSays;
        addView(this.contentView);
        activity.addContentView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(parentWidth, parentHeight);
        // Integer.MIN_VALUE is the AT_MOST mode, so both sizes are upper limits. On a screen 1080
        // by 1920 with spacing 16 and an anchor 100 tall, the width is capped at min(1048, max
        // width) and the height at 960 − (32 + 50) = 878.
        this.contentView.measure(MeasureSpec.makeMeasureSpec(Math.min(parentWidth - (this.spacing * 2), getResources().getDimensionPixelSize(R.dimen.education_hint_max_width)), Integer.MIN_VALUE), MeasureSpec.makeMeasureSpec((parentHeight / 2) - ((this.spacing * 2) + (this.anchorView.getMeasuredHeight() / 2)), Integer.MIN_VALUE));
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        int parentWidth = r - l;
        int parentHeight = b - t;
        // The second element of the location is compared against half of this view's height, so it
        // is treated as the anchor's y position.
        int anchorTop = ViewUtils.getLocation(this.anchorView)[1];
        // Place the content below the anchor if the anchor is in the upper half, above it otherwise
        int contentTop = anchorTop < parentHeight / 2 ? (anchorTop + this.anchorView.getMeasuredHeight()) + this.spacing : (anchorTop - this.spacing) - this.contentView.getMeasuredHeight();
        // Centred horizontally: a 600-pixel hint on a 1080-pixel screen starts at 240.
        int contentLeft = (parentWidth - this.contentView.getMeasuredWidth()) / 2;
        this.contentView.layout(contentLeft, contentTop, this.contentView.getMeasuredWidth() + contentLeft, this.contentView.getMeasuredHeight() + contentTop);
    }

    public final void dismiss() {
        // The fade and the delayed removal both use 300 ms, so the overlay is detached once it has
        // become transparent.
        animate().alpha(0.0f).setDuration(300).start();
        FlipboardManager.instance.postDelayed(300, new Runnable() {
            public final void run() {
                ((ViewGroup) getParent()).removeView(EducationHintLayout.this);
            }
        });
    }
}
