package flipboard.activities;

import android.content.Context;
import android.view.MotionEvent;

import flipboard.app.flipping.FlipView;

/**
 * The detail reader's flip view: a swipe flips only while the reader allows gestures, so a web
 * page scrolled sideways, or a zoomable image, keeps the touches it needs.
 */
class DetailActivity$1 extends FlipView {
    final DetailActivity activity;

    DetailActivity$1(DetailActivity activity, Context context, boolean vertical) {
        super(context, vertical);
        this.activity = activity;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While gestures are off, this never intercepts and skips super, so the flip view's own
        // tracking sees none of these touches.
        return activity.gesturesEnabled && super.onInterceptTouchEvent(event);
    }
}
