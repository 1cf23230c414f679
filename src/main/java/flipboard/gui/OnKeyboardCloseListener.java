package flipboard.gui;

/**
 * Told when the user closes the keyboard of a {@link TopicSearchBar} with back.
 */
public interface OnKeyboardCloseListener {
    /**
     * Called when back is released, before the field itself handles the key.
     */
    void onKeyboardClosed();
}
