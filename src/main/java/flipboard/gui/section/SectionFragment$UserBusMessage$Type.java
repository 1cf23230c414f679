package flipboard.gui.section;

/**
 * The kinds of message sent on the user's UI bus.
 */
public enum SectionFragment$UserBusMessage$Type {
    /**
     * ITEM_HIDDEN goes with ItemHiddenMessage, and SOURCE_MUTED with ItemsMutedMessage.
     */
    ITEM_HIDDEN,
    SOURCE_MUTED
}
