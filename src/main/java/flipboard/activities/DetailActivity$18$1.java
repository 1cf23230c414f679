/*
 * Runs on the main thread once the item being waited for has been found in the section. An album
 * item opens its section and closes this activity. Any other item gets a detail view. A
 * FlipmagDetailView is wrapped in a new flip view subscribed to FLIP_WILL_COMPLETE events; other
 * views are shown directly.
 */
package flipboard.activities;

import flipboard.app.FlipboardApplication;
import flipboard.app.flipping.FlipPage;
import flipboard.app.flipping.FlipUtil;
import flipboard.gui.item.FlipmagDetailView;
import flipboard.toolbox.lifecycle.LifecycleTransformers;
import flipboard.util.SocialActions;

final class DetailActivity$18$1 implements Runnable {
    final DetailActivity$18 outer;

    DetailActivity$18$1(DetailActivity$18 _outer) {
        outer = _outer;
    }

    @Override
    public final void run() {
        if (!outer.activity.isFinishing()) {
            if (outer.activity.feedItem.isAlbum()) {
                SocialActions.openSectionFromItem(outer.activity.feedItem, outer.activity, outer.activity.source);
                outer.activity.finish();
            } else {
                FlipPage page = outer.activity.createDetailViewForItem(outer.activity.feedItem);
                // This comes after createDetailViewForItem because that call sets isFlipmag, which
                // decides the requested orientation.
                outer.activity.updateOrientation();
                DetailActivity activity = outer.activity;
                if (page instanceof FlipmagDetailView) {
                    activity.flipView = new DetailActivity$2(activity, activity, FlipboardApplication.instance.getFlipMode());
                    rx.Observable flipWillComplete = activity.flipView.flipEvents.filterEvents(new FlipUtil.Message[]{FlipUtil.Message.FLIP_WILL_COMPLETE})
                            .compose(LifecycleTransformers.bindActivity(activity)).doOnNext(new DetailActivity$4(activity));
                    flipWillComplete.subscribe(new DetailActivity$3(activity));
                    activity.flipView.setShouldHaveFlipToRefresh(false);
                    activity.flipView.addPage(-1, page, null);
                    // The flipmag page counts as the first added page, matching the count onCreate
                    // keeps for its own flip view.
                    activity.extraPagesAdded++;
                    activity.setupFlipView(activity.flipView);
                    activity.setContentView(activity.flipView);
                } else {
                    activity.setContentView(page.getView());
                }
            }
        }
    }
}
