package flipboard.gui.section;

import flipboard.model.FeedItem;

/**
 * Says that one item was hidden; the section replaces its view with the flagged-item view that
 * shows the detail string.
 */
public final class ItemHiddenMessage extends SectionFragment$UserBusMessage {
    public final FeedItem item;

    /**
     * messageRes becomes detail, the string resource that the flagged-item view shows.
     */
    public ItemHiddenMessage(FeedItem item, int messageRes) {
        super(SectionFragment$UserBusMessage$Type.ITEM_HIDDEN, messageRes);
        this.item = item;
    }
}
