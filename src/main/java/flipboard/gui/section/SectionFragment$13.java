/*
 * On each event, passes the fragment's current page index to its ad manager. The event value is
 * not read, and nothing happens without an ad manager.
 */
package flipboard.gui.section;

import rx.functions.Action1;

final class SectionFragment$13 implements Action1<Object> {
    final SectionFragment fragment;

    SectionFragment$13(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void call(Object o) {
        if (fragment.adManager != null) {
            int currentPageIndex = fragment.currentPageIndex;
            fragment.adManager.onPageChanged(currentPageIndex);
        }
    }

}
