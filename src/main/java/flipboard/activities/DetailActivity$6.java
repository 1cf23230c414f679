/*
 * Subscribed from handleFlip on a computation thread after the current item changes. It recreates
 * the ad manager for the view index read during that flip.
 */
package flipboard.activities;

final class DetailActivity$6 implements rx.functions.Action1<Object> {
    final DetailActivity activity;
    final int currentViewIndex;

    DetailActivity$6(DetailActivity _activity, int _currentViewIndex) {
        activity = _activity;
        currentViewIndex = _currentViewIndex;
    }

    @Override
    public final void call(Object o) {
        activity.refreshAds(currentViewIndex, true);
    }
}
