package flipboard.gui.item;

import flipboard.model.FeedItem;

/**
 * A detail page that shows one item: the detail reader asks it which item it shows when the page
 * comes to the front. The item may be null for a page opened on a bare URL.
 */
public interface DetailItemView {
    /**
     * Callers must accept null: a page opened on a bare URL has no item.
     */
    FeedItem getItem();
}
