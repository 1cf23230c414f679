/*
 * Flips the section descriptor's isBlockingAuthor flag to the inverse of the section's current
 * isBlockingAuthor() value, then calls refreshContent on each flip page whose child is a
 * GroupPageView. The local named blocking holds the new, inverted value.
 */
package flipboard.gui.section;

import java.util.List;

import flipboard.app.flipping.FlipPage3;
import flipboard.service.Section;

final class SectionFragment$43 implements rx.functions.Action0 {
    final SectionFragment fragment;

    SectionFragment$43(SectionFragment fragment) {
        this.fragment = fragment;
    }

    public final void call() {
        Section section = this.fragment.section;
        boolean blocking = !this.fragment.section.isBlockingAuthor();
        section.descriptor.isBlockingAuthor = blocking;
        List<FlipPage3> flippableViews = this.fragment.flipView.getFlippableViews();
        int length = flippableViews.size();
        for (int i = 0; i < length; i++) {
            // Each page child is cast to GroupPageView; a null child is skipped.
            GroupPageView groupPageView = (GroupPageView) flippableViews.get(i).getChild();
            if (groupPageView != null) {
                groupPageView.refreshContent();
            }
        }
    }
}
