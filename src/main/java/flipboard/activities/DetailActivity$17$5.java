/*
 * Filter that keeps a group only when it is non-null and has at least one child item. The previous
 * step yields null when the section has no group.
 */
package flipboard.activities;

import flipboard.model.FeedItem;

final class DetailActivity$17$5 implements rx.functions.Func1 {
    final DetailActivity$17 outer;

    DetailActivity$17$5(DetailActivity$17 _outer) {
        outer = _outer;
    }

    @Override
    public final Object call(Object o) {
        FeedItem group = (FeedItem) o;
        return (group == null || group.items == null || group.items.isEmpty()) ? Boolean.valueOf(false) : Boolean.valueOf(true);
    }
}
