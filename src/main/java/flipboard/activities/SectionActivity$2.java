package flipboard.activities;

import flipboard.app.flipping.FlipEvent;
import rx.functions.Action1;

/**
 * Keeps the bottom bar in step with flips: page 0 shows the swipe hint, any later page shows the
 * create-account button.
 */
final class SectionActivity$2 implements Action1 {
    final SectionActivity activity;

    SectionActivity$2(SectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void call(Object o) {
        FlipEvent event = (FlipEvent) o;
        // The current-view checks keep repeated events from toggling the switcher back and forth.
        if (event.index == 0 && this.activity.bottomBarViewFlipper.getCurrentView() == this.activity.bottomBarCreateAccountView) {
            this.activity.bottomBarViewFlipper.showPrevious();
        } else if (event.index > 0 && this.activity.bottomBarViewFlipper.getCurrentView() != this.activity.bottomBarCreateAccountView) {
            this.activity.bottomBarViewFlipper.showNext();
        }
    }
}
