/*
 * Last step of the flip-idle ad chain: on the main thread, it asks the activity to insert an ad
 * page into the current flipmag.
 */
package flipboard.activities;

final class DetailActivity$14 implements rx.functions.Action1 {
    final DetailActivity activity;

    DetailActivity$14(DetailActivity _activity) {
        activity = _activity;
    }

    @Override
    public final void call(Object o) {
        activity.insertAdPage();
    }
}
