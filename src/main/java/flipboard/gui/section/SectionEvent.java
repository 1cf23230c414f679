package flipboard.gui.section;

import flipboard.toolbox.lifecycle.LifecycleEvent;

/**
 * Sent on SectionFragment.sectionEvents when the detail reader shows an item of a section, so that
 * the section's fragment can draw the page holding that item behind the reader.
 */
public final class SectionEvent implements LifecycleEvent<Enum> {
    /**
     * The kinds of section event.
     */
    public enum Type {
        ITEM_SHOWN
    }

    public final String remoteId;
    public final String itemId;

    public SectionEvent(String remoteId, String itemId) {
        this.remoteId = remoteId;
        this.itemId = itemId;
    }

    @Override
    public Enum getEventType() {
        // Every event has the single type ITEM_SHOWN, so listeners tell events apart by remoteId
        // and itemId.
        return Type.ITEM_SHOWN;
    }
}
