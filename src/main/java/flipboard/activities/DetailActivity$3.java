package flipboard.activities;

import flipboard.toolbox.lifecycle.ResponseSubscriber;

/**
 * Ends the flip stream of a flipmag opened after waiting ({@link DetailActivity$4} handles each
 * flip); an error in it is logged, not thrown.
 */
final class DetailActivity$3 extends ResponseSubscriber<Object> {
    final DetailActivity activity;

    DetailActivity$3(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError(Throwable e) {
        // Logged with the item id, so an error ends the stream without crashing the reader.
        DetailActivity.log.warning("flip events of %s ended: %s", activity.itemId, e);
    }
}
