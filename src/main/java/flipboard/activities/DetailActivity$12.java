/*
 * Posted 300 ms after onCreate builds the flip view, it adds one neighbouring item page after the
 * current one and one before it, both through loadMorePages.
 */
package flipboard.activities;

import flipboard.app.flipping.FlipUtil;

final class DetailActivity$12 implements Runnable {
    final DetailActivity activity;

    DetailActivity$12(DetailActivity _activity) {
        activity = _activity;
    }

    @Override
    public final void run() {
        activity.loadMorePages(FlipUtil.Direction.NEXT);
        activity.loadMorePages(FlipUtil.Direction.PREVIOUS);
    }
}
