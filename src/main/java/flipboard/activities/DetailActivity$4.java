package flipboard.activities;

import flipboard.app.flipping.FlipEvent;

import rx.functions.Action1;

/**
 * A flip is about to complete in a flipmag opened after waiting: the reader follows it as it does
 * in its main flip view.
 */
final class DetailActivity$4 implements Action1<Object> {
    final DetailActivity activity;

    DetailActivity$4(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void call(Object event) {
        // The stream must carry only FlipEvents; any other type throws ClassCastException here.
        activity.handleFlip(((FlipEvent) event).direction);
    }
}
