/*
 * Runs on the main thread for an in-progress section update. It restarts the loading page's
 * loading state only when the update's argument is Boolean.TRUE.
 */
package flipboard.activities;

final class DetailActivity$18$4 implements Runnable {
    final DetailActivity$18 outer;
    final Object value;

    DetailActivity$18$4(DetailActivity$18 _outer, Object _value) {
        outer = _outer;
        value = _value;
    }

    @Override
    public final void run() {
        if (outer.activity.loadingView != null && Boolean.TRUE.equals(value)) {
            outer.activity.loadingView.startLoading();
        }
    }
}
