package flipboard.gui.item;

import android.content.Context;
import android.view.View;

import flipboard.app.flipping.FlipPage;
import flipboard.model.FeedItem;

/**
 * The newer way to read a magazine-style article (preference {@code flipmag2_enabled}): the
 * item's {@code sourceMagazineURL} in one scrolling web page, as a page of the detail reader.
 */
public class Flipmag2DetailView extends WebDetailView implements FlipPage {

    /**
     * item must not be null. Loading starts at once on its sourceMagazineURL when that is
     * non-null.
     */
    public Flipmag2DetailView(Context context, FeedItem item) {
        super(context, item, item.sourceMagazineURL);
    }

    @Override
    public View getView() {
        return this;
    }
}
