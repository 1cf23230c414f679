/*
 * Returns the first item in the section's list for which isGroup is true, or null when there is
 * none; the next filter drops the null.
 */
package flipboard.activities;

import flipboard.model.FeedItem;

import java.util.List;

final class DetailActivity$17$6 implements rx.functions.Func1 {
    final DetailActivity$17 outer;

    DetailActivity$17$6(DetailActivity$17 _outer) {
        outer = _outer;
    }

    @Override
    public final Object call(Object o) {
        for (FeedItem feedItem : (List<FeedItem>) o) {
            if (feedItem.isGroup()) {
                return feedItem;
            }
        }
        return null;
    }
}
