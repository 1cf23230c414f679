package flipboard.activities;

import android.view.View;

import flipboard.gui.item.FlipmagDetailView;
import flipboard.model.FeedSectionLink;
import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.toolbox.Observer;
import flipboard.toolbox.lifecycle.LifecycleTransformers;

/**
 * Observes the end-card section; on END_UPDATE it builds the end card once the current flipmag's
 * pages have loaded.
 */
final class DetailActivity$17 implements Observer {
    final DetailActivity activity;
    final FeedSectionLink link;

    DetailActivity$17(DetailActivity _activity, FeedSectionLink _link) {
        activity = _activity;
        link = _link;
    }

    @Override
    public final void onEvent(Object obj, Object obj2, Object obj3) {
        Section section = (Section) obj;
        Section$Message message = (Section$Message) obj2;
        if (message.isEndMessage) {
            // Unsubscribes on any end message, so the end card is built at most once.
            section.removeObserver(this);
        }
        // No end card is built once the activity is finishing.
        if (message == Section$Message.END_UPDATE && !activity.isFinishing()) {
            // Once the section (and a flipmag's pages) have loaded, add the end card
            View child = activity.flipView.getCurrentView().getChild();
            rx.a_2 observable = (child instanceof FlipmagDetailView
                    ? ((FlipmagDetailView) child).getPageLoadObservable().d(new DetailActivity$17$1(this, section))
                    : rx.a_2.a((Object) section.items))
                    .a(LifecycleTransformers.bind(activity))
                    .b(new DetailActivity$17$7(this))
                    .d(new DetailActivity$17$6(this))
                    .b(new DetailActivity$17$5(this))
                    .d(new DetailActivity$17$4(this, section))
                    .b(new DetailActivity$17$3(this))
                    .a(rx.a.b.a_2.a());
            rx.a_2.a(new DetailActivity$17$2(this, section), observable);
        }
    }
}
