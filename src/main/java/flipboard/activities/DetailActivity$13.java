/*
 * Subscribed in onCreate on a computation thread, it recreates the ad manager for the view index
 * captured when the subscription was made, with currentPageOnly set to true.
 */
package flipboard.activities;

final class DetailActivity$13 implements rx.functions.Action1<Object> {
    final DetailActivity activity;
    final int currentViewIndex;

    DetailActivity$13(DetailActivity _activity, int _currentViewIndex) {
        activity = _activity;
        currentViewIndex = _currentViewIndex;
    }

    @Override
    public final void call(Object o) {
        activity.refreshAds(currentViewIndex, true);
    }
}
