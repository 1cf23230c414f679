package flipboard.gui.personal;

import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$SectionsAndAccountMessage;
import flipboard.toolbox.Observer;

/**
 * Watches the app for a change of user: the notifications screen then builds its content again,
 * since what it shows depends on the user's account.
 */
final class FlipboardManagerObserver implements Observer<FlipboardManager, FlipboardManager$SectionsAndAccountMessage, Object> {
    final NotificationsFragment fragment;

    FlipboardManagerObserver(NotificationsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void update(FlipboardManager manager, FlipboardManager$SectionsAndAccountMessage message, Object user) {
        // Only a sections reset rebuilds the screen; every other message from the manager is
        // ignored.
        if (message == FlipboardManager$SectionsAndAccountMessage.RESET_SECTIONS) {
            fragment.reloadContentView();
        }
    }
}
