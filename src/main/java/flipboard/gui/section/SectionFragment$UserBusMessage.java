package flipboard.gui.section;

import flipboard.toolbox.lifecycle.LifecycleEvent;

/**
 * A message on the user's UI bus (User.uiBus) that the open sections react to: its type says what
 * happened, and detail is the string resource the flagged items show.
 */
public abstract class SectionFragment$UserBusMessage implements LifecycleEvent<SectionFragment$UserBusMessage$Type> {
    public final SectionFragment$UserBusMessage$Type type;
    /**
     * This is a string resource id, not text. ItemsMutedMessage always passes
     * R.string.removed_item_text.
     */
    public final int detail;

    protected SectionFragment$UserBusMessage(SectionFragment$UserBusMessage$Type type, int detail) {
        this.type = type;
        this.detail = detail;
    }

    @Override
    public SectionFragment$UserBusMessage$Type getEventType() {
        // Listeners dispatch on this type, which is fixed when the message is built.
        return type;
    }
}
