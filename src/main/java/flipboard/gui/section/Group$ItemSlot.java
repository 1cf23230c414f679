package flipboard.gui.section;

import flipboard.model.FeedItem;

/**
 * Holds the item that plays a role on a page: the header item that heads it, or the primary item
 * it was expanded from.
 */
public final class Group$ItemSlot {
    public final FeedItem item;

    public Group$ItemSlot(FeedItem item) {
        this.item = item;
    }
}
