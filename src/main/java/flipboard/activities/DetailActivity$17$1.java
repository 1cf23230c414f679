/*
 * Maps each page-load emission of a flipmag to the end-card section's current items, so the card
 * is built from that section only after the flipmag's pages have loaded.
 */
package flipboard.activities;

import flipboard.service.Section;

final class DetailActivity$17$1 implements rx.functions.Func1 {
    final DetailActivity$17 outer;
    final Section section;

    DetailActivity$17$1(DetailActivity$17 _outer, Section _section) {
        outer = _outer;
        section = _section;
    }

    @Override
    public final Object call(Object o) {
        return section.items;
    }
}
