/*
 * Reacts to flip events from the detail flip view on the main thread. A flip about to complete
 * hands its direction to handleFlip. A finished flip trims surplus pages and, under metering,
 * drops stale interstitials. It shares the activity's page counters with loadMorePages, which adds
 * the pages this code removes.
 */
package flipboard.activities;

import android.view.View;

import flipboard.app.flipping.FlipEvent;
import flipboard.app.flipping.FlipUtil;
import flipboard.gui.Interstitial;
import flipboard.util.MeteringHelper;
import flipboard.util.MeteringHelper.ExitPath;

import java.util.ArrayList;

final class DetailActivity$11 implements rx.functions.Action1 {
    final DetailActivity activity;

    DetailActivity$11(DetailActivity _activity) {
        activity = _activity;
    }

    @Override
    public final void call(Object o) {
        final FlipEvent event = (FlipEvent) o;
        if (event.message == FlipUtil.Message.FLIP_WILL_COMPLETE) {
            activity.handleFlip(event.direction);
            return;
        }
        if (event.message == FlipUtil.Message.FLIP_FINISHED) {
            // Trimming starts only once more pages were added than maxExtraPages allows. With the
            // default of 3, an extraPagesAdded of 4 removes one page on each finished flip until
            // the count is back within the limit.
            if (activity.extraPagesAdded > activity.maxExtraPages) {
                DetailActivity.log.info("and even removing one");
                // Either way, as many pages as the edge threshold stay on the side being left.
                if (event.direction == FlipUtil.Direction.NEXT && activity.flipView.getCurrentViewIndex() > activity.edgePageThreshold) {
                    activity.flipView.removePageAt(0);
                    activity.extraPagesAdded = activity.extraPagesAdded - 1;
                } else if (event.direction == FlipUtil.Direction.PREVIOUS && (activity.flipView.getNumberOfPages() - activity.flipView.getCurrentViewIndex()) - 1 > activity.edgePageThreshold) {
                    activity.flipView.removePageAt(activity.flipView.getNumberOfPages() - 1);
                    activity.extraPagesAdded = activity.extraPagesAdded - 1;
                }
            }
            int numberOfPages = activity.flipView.getNumberOfPages();
            DetailActivity.log.debug("Number of pages: %d, current index: %d", Integer.valueOf(numberOfPages), Integer.valueOf(activity.flipView.getCurrentViewIndex()));
            if (activity.isMeteringEnabled) {
                // Pages are collected first and removed after the scan, so removing a view does
                // not shift the indices the loop is still walking.
                ArrayList<View> pagesToRemove = new ArrayList<View>(numberOfPages);
                for (int i = 0; i < numberOfPages; i++) {
                    View page = activity.flipView.getViewAt(i);
                    if (page instanceof Interstitial) {
                        Interstitial interstitial = (Interstitial) page;
                        // Each interstitial stored an article count when it was built. If that
                        // count no longer matches the service's current count, the code treats it
                        // as a read article: it sets the exit path to readArticle and queues the
                        // page for removal.
                        boolean countUnchanged = MeteringHelper.getArticleCount(interstitial.getContext(), interstitial.serviceId) == interstitial.articleCount;
                        if (!countUnchanged) {
                            interstitial.setExitPath(MeteringHelper.ExitPath.readArticle);
                            pagesToRemove.add(page);
                        }
                    }
                }
                for (View page : pagesToRemove) {
                    activity.flipView.removePageView(page);
                }
            }
        }
    }
}
