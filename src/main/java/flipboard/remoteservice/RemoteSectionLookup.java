package flipboard.remoteservice;

import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;

/**
 * Finds a section another screen or app names by its remote id among the current user's
 * sections, followed or only opened, with or without the "auth/" prefix.
 */
public final class RemoteSectionLookup {
    private RemoteSectionLookup() {
    }

    /**
     * Returns null when the user holds no such section.
     */
    public static Section lookup(String remoteId) {
        User user = FlipboardManager.instance.user;
        // Also null when there is no current user.
        return user == null ? null : user.getSection(remoteId);
    }
}
