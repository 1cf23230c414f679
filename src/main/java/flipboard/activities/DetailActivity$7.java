/*
 * Posted to the main thread by handleFlip when a flip nears the edge of the loaded pages. It adds
 * one more page in the flip's direction.
 */
package flipboard.activities;

import flipboard.app.flipping.FlipUtil;

final class DetailActivity$7 implements Runnable {
    final DetailActivity activity;
    final FlipUtil.Direction direction;

    DetailActivity$7(DetailActivity _activity, FlipUtil.Direction _direction) {
        activity = _activity;
        direction = _direction;
    }

    @Override
    public final void run() {
        activity.loadMorePages(direction);
    }
}
