/*
 * Builds the page for one group when the flip view asks for it. The page comes from
 * SectionPageFactory and gets a cover or title header only if it is the fragment's first group. It
 * is then linked to the scrubber and the third-party flag, and only after that are its layout
 * prepared and its content loaded.
 */
package flipboard.gui.section;

import flipboard.app.flipping.FlipPage;
import flipboard.app.flipping.FlipPageFactory;

final class SectionFragment$29$1 implements FlipPageFactory {
    final SectionFragment$29 outer;
    final Group group;

    SectionFragment$29$1(SectionFragment$29 outer, Group group) {
        this.outer = outer;
        this.group = group;
    }

    @Override
    public final FlipPage createFlipView() {
        GroupPageView page = SectionPageFactory.getPageForGroup(this.outer.activity, this.outer.fragment.section, this.group, this.outer.fragment.itemCount, this.outer.fragment, this.outer.fragment, this.outer.fragment.navSource);
        // This is an identity check against groups.get(0), so an empty groups list throws here.
        // Cover headers take priority over title headers.
        if (this.group == this.outer.fragment.groups.get(0)) {
            if (this.outer.fragment.section.hasCoverHeader()) {
                page.addCoverHeader();
            } else if (this.outer.fragment.section.hasTitleHeader()) {
                page.addTitleHeader();
            }
        }
        page.setScrubber(this.outer.fragment.scrubber);
        page.setIsOpenedFromThirdParty(this.outer.fragment.launchedFromThirdParty);
        page.prepareLayout();
        page.loadContent();
        return page;
    }

}
