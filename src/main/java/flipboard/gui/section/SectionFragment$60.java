/*
 * Resets the sidebar on every page currently in the fragment's flip view, then empties
 * sidebarGroups and reloads the section's sidebar groups, merging them in through
 * SectionFragment$60$1.
 */
package flipboard.gui.section;

import java.util.Iterator;

import flipboard.app.flipping.FlipPageHost;
import flipboard.app.flipping.FlipPage3;

final class SectionFragment$60 implements Runnable {
    final SectionFragment fragment;

    SectionFragment$60(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {

        FlipPageHost flipboardPageHost = fragment.getFlipView();
        // Without a flip view nothing is reset and sidebarGroups keeps its old contents.
        if (flipboardPageHost == null) {
            return;
        }
        for (Iterator iterator = flipboardPageHost.getFlippableViews().iterator(); iterator.hasNext(); ) {
            FlipPage3 flippableView = (FlipPage3) iterator.next();
            // Each child is cast to GroupPageView, so any other child type throws
            // ClassCastException.
            GroupPageView child = (GroupPageView) flippableView.getChild();
            if (child != null) {
                child.resetSidebar();
            }
        }

        // Clearing first means the merge starts empty and groups from an earlier load are not
        // appended twice.
        fragment.sidebarGroups.clear();
        fragment.section.getSidebarGroups().map(new SectionFragment$60$1(this)
        ).observeOn(rx.schedulers.Schedulers.computation()).subscribe();
    }
}
