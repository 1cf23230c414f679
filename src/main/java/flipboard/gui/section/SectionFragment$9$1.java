/*
 * Builds the GroupPageView for one group on demand, using the fragment's activity, section, item
 * count and navigation source. The exact Group object at index 0 gets a cover header if the
 * section has one, or otherwise a title header. The page's layout is then prepared, its toolbar
 * refreshed and the fragment's scrubber attached.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.app.flipping.FlipPage;
import flipboard.app.flipping.FlipPageFactory;

final class SectionFragment$9$1 implements FlipPageFactory {

    final SectionFragment$9 outer;
    final Group group;

    SectionFragment$9$1(SectionFragment$9 outer, Group group) {
        this.outer = outer;
        this.group = group;
    }

    @Override
    public final FlipPage createFlipView() {
        // The fragment's activity must be a FlipboardActivity, or the cast throws.
        GroupPageView pageView = SectionPageFactory.getPageForGroup((FlipboardActivity) outer.fragment.getActivity(), outer.fragment.section, group, outer.fragment.itemCount, outer.fragment, outer.fragment, outer.fragment.navSource);
        // This is an identity comparison, so only that same Group instance gets a header. groups
        // must be non-empty, or get(0) throws.
        if (group == outer.fragment.groups.get(0)) {
            if (outer.fragment.section.hasCoverHeader()) {
                pageView.addCoverHeader();
            } else if (outer.fragment.section.hasTitleHeader()) {
                pageView.addTitleHeader();
            }
        }
        pageView.setIsOpenedFromThirdParty(outer.fragment.launchedFromThirdParty);
        pageView.prepareLayout();
        pageView.refreshToolbar();
        pageView.setScrubber(outer.fragment.scrubber);
        return pageView;
    }
}
