/*
 * Observes the section behind an item's more-stories link and, once it finishes updating, starts
 * the end-card chain. The chain takes the section's items, finds the first group, picks its
 * stories, and keeps only a result with more than two stories. It then hands that result on the
 * main thread to the subscriber that appends the card. The whole chain is bound to the activity's
 * lifecycle.
 */
package flipboard.activities;

import android.view.View;

import flipboard.gui.item.FlipmagDetailView;
import flipboard.model.FeedSectionLink;
import flipboard.service.Section;
import flipboard.toolbox.Observer;
import flipboard.toolbox.lifecycle.LifecycleTransformers;

final class DetailActivity$17 implements Observer {
    final DetailActivity activity;
    final FeedSectionLink link;

    DetailActivity$17(DetailActivity _activity, FeedSectionLink _link) {
        activity = _activity;
        link = _link;
    }

    @Override
    public final void update(Object source, Object msg, Object arg) {
        Section section = (Section) source;
        Section.Message message = (Section.Message) msg;
        // The observer unregisters itself on any end message, before the END_UPDATE check, so
        // later section updates cannot start another chain through it.
        if (message.isEndMessage) {
            section.removeObserver(this);
        }
        if (message == Section.Message.END_UPDATE && !activity.isFinishing()) {
            // Once the section (and a flipmag's pages) have loaded, add the end card
            View child = activity.flipView.getCurrentView().getChild();
            rx.Observable observable = (child instanceof FlipmagDetailView
                    ? ((FlipmagDetailView) child).getPageLoadObservable().map(new DetailActivity$17$1(this, section))
                    : rx.Observable.just((Object) section.items))
                    .compose(LifecycleTransformers.bindActivity(activity))
                    .filter(new DetailActivity$17$7(this))
                    .map(new DetailActivity$17$6(this))
                    .filter(new DetailActivity$17$5(this))
                    .map(new DetailActivity$17$4(this, section))
                    .filter(new DetailActivity$17$3(this))
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
            observable.subscribe(new DetailActivity$17$2(this, section));
        }
    }
}
