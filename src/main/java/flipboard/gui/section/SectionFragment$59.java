/*
 * Rebuilds the fragment's full item list and gives it to processNewItems with the flag true. Any
 * fakeItems come first, then every item of the section, so the fake items lead the list.
 */
package flipboard.gui.section;

import java.util.ArrayList;
import java.util.List;

final class SectionFragment$59 implements Runnable {
    final SectionFragment fragment;

    SectionFragment$59(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void run() {
        List items = new ArrayList();
        // A null fakeItems list is skipped, leaving only the section's items.
        if (this.fragment.fakeItems != null) {
            items.addAll(this.fragment.fakeItems);
        }
        items.addAll(this.fragment.section.getItems());
        this.fragment.processNewItems(items, true);
    }
}
