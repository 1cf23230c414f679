/*
 * Moves a view from its current layout bounds to toRect. onStart lays the view out at the target
 * at once and plays a TranslateAnimation from the old offset back to zero, so the view appears to
 * slide. After the duration, a delayed runnable clears the animation, runs endAction and requests
 * a parent layout. On each frame, applyProgress only invalidates the parent area under the
 * interpolated position plus padding, widened for a ScalableView scaled above 1.
 */
package flipboard.util;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.TranslateAnimation;

import flipboard.service.FlipboardManager;

// animates movement between two rectangles
public final class ViewMoveAnimator extends Animator2 {
    final View view;
    final Rect toRect;
    final Rect fromRect;
    final Rect padding;
    final int width;
    final int height;
    final Runnable endAction;

    public ViewMoveAnimator(View view, int duration, Rect toRect, Rect padding, Runnable endAction) {
        super(view, duration);
        this.view = view;
        // A null padding uses the shared all-zero rect, which adds nothing to the invalidated
        // area.
        this.padding = padding == null ? emptyRect : padding;
        this.endAction = endAction;
        this.toRect = toRect;
        // The old bounds are captured before start(), because onStart lays the view out at toRect.
        this.fromRect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        int w = 0;
        int h = 0;
        // Width and height stay 0 except for a ScalableView, and applyProgress uses width > 0 to
        // choose the widened path.
        if (view instanceof ScalableView) {
            w = this.fromRect.right - this.fromRect.left;
            h = this.fromRect.bottom - this.fromRect.top;
        }
        this.width = w;
        this.height = h;
        // start() comes last so that onStart sees every field already set.
        start();
    }

    @Override
    protected final void onStart() {
        // The superclass call first cancels any queued ViewMoveAnimator for this same view.
        super.onStart();
        this.view.layout(this.toRect.left, this.toRect.top, this.toRect.right, this.toRect.bottom);
        // The deltas run from the old position relative to the new one back to 0. Example: moving
        // left from 100 to 300 animates x from -200 to 0.
        final TranslateAnimation animation = new TranslateAnimation(fromRect.left - this.toRect.left, 0.0f, fromRect.top - this.toRect.top, 0.0f);
        animation.setDuration((long) this.duration);
        this.view.startAnimation(animation);
        FlipboardManager.instance.postDelayed((long) this.duration, new Runnable() {

            @Override
            public final void run() {
                animation.setAnimationListener(null);
                view.clearAnimation();
                if (endAction != null) {
                    endAction.run();
                }
                view.getParent().requestLayout();
            }
        });
    }

    @Override
    protected final void applyProgress(float progress) {
        // Linear interpolation. Example: from 100 to 300 at progress 0.5 gives 100 + 200 * 0.5 =
        // 200.
        int left = this.fromRect.left + ((int) (((float) (this.toRect.left - this.fromRect.left)) * progress));
        int top = this.fromRect.top + ((int) (((float) (this.toRect.top - this.fromRect.top)) * progress));
        View parent = (View) this.view.getParent();
        if (parent != null) {
            if (width > 0) {
                ScalableView scalableView = (ScalableView) this.view;
                float scale = scalableView.getScale();
                if (scale > 1.0f) {
                    // Adding 0.5 rounds to the nearest pixel. Example: width 100 at scale 1.5
                    // gives sw 150, and the region is widened by that much on each side.
                    int sw = (int) ((((float) this.width) * scale) + 0.5f);
                    int sh = (int) ((((float) this.height) * scale) + 0.5f);
                    parent.invalidate((left - this.padding.left) - sw, (top - this.padding.top) - sh, ((sw + left) + this.width) + this.padding.right, ((this.height + top) + sh) + this.padding.bottom);
                    return;
                }
            }
            parent.invalidate(left - this.padding.left, top - this.padding.top, (left + this.view.getWidth()) + this.padding.right, (top + this.view.getHeight()) + this.padding.bottom);
        }
    }
}
