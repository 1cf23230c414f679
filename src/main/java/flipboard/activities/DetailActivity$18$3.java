/*
 * Runs on the main thread when the wanted item never turned up. It turns off the loading page's
 * loading state and hides its loading indicator view, leaving the loading page itself in place.
 */
package flipboard.activities;

import android.view.View;

import flipboard.app.R;

final class DetailActivity$18$3 implements Runnable {
    final DetailActivity$18 outer;

    DetailActivity$18$3(DetailActivity$18 _outer) {
        outer = _outer;
    }

    @Override
    public final void run() {
        if (outer.activity.loadingView != null) {
            DetailLoadingPage loadingPage = outer.activity.loadingView;
            loadingPage.contentView.setLoading(false);
            loadingPage.contentView.findViewById(R.id.loading_indicator_with_text).setVisibility(View.GONE);
        }
    }
}
