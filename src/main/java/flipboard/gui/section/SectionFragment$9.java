/*
 * Fills the fragment's flip view slot by slot: each existing page view is refreshed and set
 * together with a factory that can build the page for its group. It then clamps the current index,
 * updates the scrubber's page count and position, and subscribes to the section's load.
 */
package flipboard.gui.section;

import java.util.List;

import rx.functions.Action1;

final class SectionFragment$9 implements Action1 {
    final SectionFragment fragment;
    final List pageViews;
    final List pageGroups;

    SectionFragment$9(SectionFragment fragment, List pageViews, List pageGroups) {
        this.fragment = fragment;
        this.pageViews = pageViews;
        this.pageGroups = pageGroups;
    }

    @Override
    public final void call(Object value) {
        // pageViews and pageGroups are parallel lists read by the same index, so pageGroups must
        // be at least as long as pageViews.
        for (int i = 0; i < pageViews.size(); i++) {
            GroupPageView pageView = (GroupPageView) pageViews.get(i);
            Group group = (Group) pageGroups.get(i);
            SectionFragment$9$1 provider = new SectionFragment$9$1(this, group);
            // Null entries skip the refresh but are still handed to setPage with their factory.
            if (pageView != null) {
                pageView.setIsOpenedFromThirdParty(fragment.launchedFromThirdParty);
                pageView.prepareLayout();
                pageView.refreshToolbar();
            }
            fragment.flipView.setPage(i, pageView, provider);
        }

        // Clamps to the last group: index 7 with 5 groups becomes min(7, 4) = 4. With no groups
        // the index becomes -1.
        fragment.setCurrentPageIndex(Math.min(fragment.currentPageIndex, fragment.groups.size() - 1));
        fragment.flipView.setCurrentViewIndex(fragment.currentPageIndex);
        fragment.setScrubberPages(fragment.groups.size());
        fragment.setScrubberPosition(fragment.currentPageIndex);
        fragment.section.loadObservable().subscribe();
    }
}
