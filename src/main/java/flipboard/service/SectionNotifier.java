package flipboard.service;

import flipboard.gui.section.LoadingPage;

/**
 * Tells the reader about the state of a section's feed on the page that shows it.
 */
public final class SectionNotifier {
    private SectionNotifier() {
    }

    /**
     * Shows that the feed has no items on {@code page}; nothing when no page is up.
     */
    public static void notifyEmpty(LoadingPage page) {
        // A null page means no page is up, so there is nothing to show.
        if (page != null) {
            page.showEmptyState();
        }
    }
}
