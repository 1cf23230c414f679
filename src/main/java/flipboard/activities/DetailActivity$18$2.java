/*
 * Delayed retry step: asks the activity's section to fetch more items, so a later update may
 * contain the wanted item.
 */
package flipboard.activities;

final class DetailActivity$18$2 implements Runnable {
    final DetailActivity$18 outer;

    DetailActivity$18$2(DetailActivity$18 _outer) {
        outer = _outer;
    }

    @Override
    public final void run() {
        outer.activity.section.fetchMore(true, null, null);
    }
}
