/*
 * Reacts to user bus messages for the fragment. An item-hidden message flags that one item. A
 * source-muted message flags every grouped item that the user now mutes in this section, and
 * removes muted items from the ungrouped list.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;

import java.util.Iterator;

final class SectionFragment$5 implements rx.functions.Action1 {
    final SectionFragment fragment;

    SectionFragment$5(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void call(Object message) {
        // Assumes every message delivered here is a SectionFragment$UserBusMessage; any other type
        // would fail the cast.
        SectionFragment$UserBusMessage userBusMessage = (SectionFragment$UserBusMessage) message;
        if (userBusMessage.type == SectionFragment$UserBusMessage$Type.ITEM_HIDDEN) {
            this.fragment.showItemFlagged(((ItemHiddenMessage) userBusMessage).item, userBusMessage.detail);
            return;
        }
        if (userBusMessage.type == SectionFragment$UserBusMessage$Type.SOURCE_MUTED) {
            for (Group group : this.fragment.groups) {
                // Groups with a null item list are skipped.
                if (group.items != null) {
                    for (FeedItem item : group.items) {
                        if (this.fragment.flipboardManager.user.isItemMuted(item, this.fragment.section.descriptor.remoteid)) {
                            // Grouped items are only flagged in place, not removed from their
                            // group.
                            this.fragment.showItemFlagged(item, ((ItemsMutedMessage) userBusMessage).detail);
                        }
                    }
                }
            }
            // Uses an explicit Iterator so muted items can be removed during the loop without a
            // ConcurrentModificationException.
            Iterator it = this.fragment.ungroupedItems.iterator();
            while (it.hasNext()) {
                if (this.fragment.flipboardManager.user.isItemMuted((FeedItem) it.next(), this.fragment.section.descriptor.remoteid)) {
                    it.remove();
                }
            }
        }
    }
}
