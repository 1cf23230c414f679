/*
 * Keeps an end-card candidate only when it has more than two stories, so a card holds between
 * three and five of them.
 */
package flipboard.activities;

import android.util.Pair;

import java.util.List;

final class DetailActivity$17$3 implements rx.functions.Func1 {
    final DetailActivity$17 outer;

    DetailActivity$17$3(DetailActivity$17 _outer) {
        outer = _outer;
    }

    @Override
    public final Object call(Object titleAndItems) {
        return ((List) ((Pair) titleAndItems).second).size() > 2;
    }
}
