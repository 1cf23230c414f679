/*
 * Runnable that passes the section's items list to processNewItems with the captured fromRefresh
 * flag; a null list skips processing.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;

import java.util.List;

final class SectionFragment$45 implements Runnable {
    final boolean fromRefresh;
    final SectionFragment fragment;

    SectionFragment$45(SectionFragment fragment, boolean fromRefresh) {
        this.fragment = fragment;
        this.fromRefresh = fromRefresh;
    }

    public final void run() {
        // The list is read when the task runs, not when it is created.
        List<FeedItem> list = this.fragment.section.items;
        if (list != null) {
            this.fragment.processNewItems(list, this.fromRefresh);
        }
    }
}
