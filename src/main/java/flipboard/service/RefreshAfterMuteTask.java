package flipboard.service;

import flipboard.gui.section.ItemsMutedMessage;

/**
 * Posts a muted-items message on the user's UI bus.
 */
public final class RefreshAfterMuteTask implements Runnable {

    final User user;

    public RefreshAfterMuteTask(User user) {
        this.user = user;
    }

    @Override
    public final void run() {
        user.uiBus.onEvent(new ItemsMutedMessage());
    }

}
