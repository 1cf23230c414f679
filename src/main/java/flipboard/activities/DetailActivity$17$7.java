/*
 * First filter of the end-card chain: a null or empty item list stops the chain, so no card is
 * built from an empty section.
 */
package flipboard.activities;

import java.util.List;

final class DetailActivity$17$7 implements rx.functions.Func1 {
    final DetailActivity$17 outer;

    DetailActivity$17$7(DetailActivity$17 _outer) {
        outer = _outer;
    }

    @Override
    public final Object call(Object o) {
        List items = (List) o;
        return (items == null || items.isEmpty()) ? Boolean.valueOf(false) : Boolean.valueOf(true);
    }
}
