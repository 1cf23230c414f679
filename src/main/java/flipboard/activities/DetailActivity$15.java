/*
 * Filter in the ad chain that lets only FLIPS_IDLE events reach the ad insertion step.
 * FLIP_WILL_COMPLETE events still pass through the earlier ad bookkeeping.
 */
package flipboard.activities;

import flipboard.app.flipping.FlipEvent;
import flipboard.app.flipping.FlipUtil;

final class DetailActivity$15 implements rx.functions.Func1 {
    final DetailActivity activity;

    DetailActivity$15(DetailActivity _activity) {
        activity = _activity;
    }

    @Override
    public final Object call(Object event) {
        return ((FlipEvent) event).message == FlipUtil.Message.FLIPS_IDLE;
    }
}
