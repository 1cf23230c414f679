package flipboard.gui.section;

import flipboard.app.R;

/**
 * Says that authors or sources were muted; each section flags the items of theirs it shows and
 * drops the ones not yet laid out.
 */
public final class ItemsMutedMessage extends SectionFragment$UserBusMessage {

    /**
     * Every muted item shows the same removed-item text, so this takes no arguments.
     */
    public ItemsMutedMessage() {
        super(SectionFragment$UserBusMessage$Type.SOURCE_MUTED, R.string.removed_item_text);
    }
}
