/*
 * Final subscriber of the end-card chain, run on the main thread. It builds a partner end-card
 * list from the title and stories, appends it as a page of the flip view, and records that the
 * card is shown.
 */
package flipboard.activities;

import android.util.Pair;
import android.view.View;

import flipboard.abtest.ExperimentFlags;
import flipboard.gui.item.FlipmagDetailView;
import flipboard.gui.item.SimplePostItemList;
import flipboard.service.Section;
import flipboard.toolbox.lifecycle.ResponseSubscriber;

import java.util.List;

final class DetailActivity$17$2 extends ResponseSubscriber {
    final DetailActivity$17 outer;
    final Section section;

    DetailActivity$17$2(DetailActivity$17 _outer, Section _section) {
        super();
        outer = _outer;
        section = _section;
    }

    @Override
    public final void onNext(Object o) {
        Pair pair = (Pair) o;
        SimplePostItemList endCard = SimplePostItemList.create(outer.activity, (CharSequence) pair.first, (List) pair.second, section, outer.activity.currentItem, "partner_end_card", ExperimentFlags.experiment186Group3);
        outer.activity.flipView.addPageView(endCard);
        // When the current page is a flipmag, its page counter is bumped so the appended card
        // counts as one more page.
        View child = outer.activity.flipView.getCurrentView().getChild();
        if (child instanceof FlipmagDetailView) {
            ((FlipmagDetailView) child).pageCounter.incrementPageCount();
        }
        // insertAdPage reads this flag and then skips ads placed at or past the flipmag's page
        // count.
        outer.activity.endCardShown = true;
    }

    /**
     * An error ends the chain without a card; nothing is added or logged.
     */
    @Override
    public final void onError(Throwable e) {
    }
}
