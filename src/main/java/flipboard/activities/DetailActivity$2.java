package flipboard.activities;

import android.content.Context;

/**
 * The flip view of a flipmag that opened once its section arrived; it flips as the reader's main
 * flip view does.
 */
final class DetailActivity$2 extends DetailActivity$1 {

    DetailActivity$2(DetailActivity activity, Context context, boolean vertical) {
        // Adds nothing; it flips exactly as DetailActivity$1 does.
        super(activity, context, vertical);
    }
}
