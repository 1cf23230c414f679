package flipboard.service;

/**
 * What {@link FlipboardManager}'s observers hear: the app's user was replaced by another
 * (RESET_SECTIONS), or the user's state was loaded or synced (USER_STATE_CHANGED); the argument is
 * the user.
 */
public enum FlipboardManager$SectionsAndAccountMessage {
    /**
     * RESET_SECTIONS is sent only when registerUser gets a user other than the current one.
     */
    RESET_SECTIONS, USER_STATE_CHANGED
}
