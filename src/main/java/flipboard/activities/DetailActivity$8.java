/*
 * Subscribed from onResume on a computation thread. It recreates the ad manager for the flip view
 * index at resume, or for index 0 when there is no flip view.
 */
package flipboard.activities;

final class DetailActivity$8 implements rx.functions.Action1<Object> {
    final DetailActivity activity;
    final int currentViewIndex;

    DetailActivity$8(DetailActivity _activity, int _currentViewIndex) {
        activity = _activity;
        currentViewIndex = _currentViewIndex;
    }

    @Override
    public final void call(Object o) {
        activity.refreshAds(currentViewIndex, true);
    }
}
