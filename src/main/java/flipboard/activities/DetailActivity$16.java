/*
 * Turns each FLIPS_IDLE or FLIP_WILL_COMPLETE event into ad bookkeeping for a flipmag page, on a
 * computation thread. It then returns the event unchanged, so the next filter can pick out idle
 * events. Events with no view, or whose child is not a FlipmagDetailView, pass straight through.
 */
package flipboard.activities;

import android.view.View;

import flipboard.app.flipping.FlipEvent;
import flipboard.app.flipping.FlipUtil;
import flipboard.gui.item.FlipmagDetailView;
import flipboard.model.Ad;

final class DetailActivity$16 implements rx.functions.Func1 {
    final DetailActivity activity;
    /**
     * This is the flip view index captured in onCreate when the chain was subscribed; it does not
     * follow later flips.
     */
    final int currentViewIndex;

    DetailActivity$16(DetailActivity _activity, int _currentViewIndex) {
        activity = _activity;
        currentViewIndex = _currentViewIndex;
    }

    @Override
    public final Object call(Object o) {
        FlipEvent event = (FlipEvent) o;
        if (event.view != null) {
            View child = event.view.getChild();
            if (child instanceof FlipmagDetailView) {
                FlipmagDetailView flipmagDetailView = (FlipmagDetailView) child;
                // The manager is created here without replacing an existing one. refreshAds can
                // return without building one, which is why the calls below check for null again.
                if (activity.adManager == null) {
                    activity.refreshAds(currentViewIndex, false);
                }
                if (event.message == FlipUtil.Message.FLIPS_IDLE) {
                    int currentPage = flipmagDetailView.getCurrentPage();
                    // Once true, pageNavigated stays true. Showing the last page sets it: with 10
                    // pages, page index 9.
                    activity.pageNavigated = activity.pageNavigated || currentPage == flipmagDetailView.getPageCount() - 1;
                    if (activity.adManager != null) {
                        Ad ad = activity.adsByPage.get(currentPage);
                        activity.adManager.onPageShown(currentPage, ad, 0);
                        activity.pagesSinceLastAd = activity.adManager.pagesSinceLastAd;
                    }
                } else {
                    int nextViewIndex = flipmagDetailView.getNextViewIndex();
                    if (activity.adManager != null) {
                        activity.adManager.onPageWillShow(nextViewIndex);
                    }
                }
            }
        }
        return event;
    }
}
