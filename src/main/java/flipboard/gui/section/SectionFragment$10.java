/*
 * Handles each finished flip on the fragment's flipper. It adds pages near the end, logs ad
 * impressions and tries to insert an ad page, marks the page just left as read during the first
 * load, and starts the "layoutViewFlips" usage timer.
 */
package flipboard.gui.section;

import flipboard.app.flipping.FlipEvent;
import flipboard.app.flipping.FlipPageHost;
import flipboard.app.flipping.FlipUtil;
import flipboard.service.UsageTracker;

import java.util.ArrayList;

import rx.functions.Action1;

final class SectionFragment$10 implements Action1<Object> {
    final SectionFragment fragment;
    final FlipPageHost flipper;

    SectionFragment$10(SectionFragment sectionFragment, FlipPageHost flipPageHost) {
        this.fragment = sectionFragment;
        this.flipper = flipPageHost;
    }

    @Override
    public final void call(Object o) {
        FlipEvent flipEvent = (FlipEvent) o;
        int pageIndex = fragment.currentPageIndex;
        int runningFlips = flipper.getRunningFlips();
        if (fragment.getView() != null) {
            // Pages are added once the flipped-to index is within three of the end. For example,
            // with 10 groups, index 7 or more adds three pages.
            if (flipEvent.index >= fragment.groups.size() - 3) {
                fragment.addPages(3, false, true);
            }
        }
        if (fragment.adManager != null) {
            // Impressions are logged only when at most one flip is running. An ad page is still
            // tried on every event that has an ad manager.
            if (runningFlips <= 1) {
                fragment.logImpressions(pageIndex);
            }
            fragment.tryCreateAndInsertAdPage(fragment.adManager);
        }
        if (fragment.isFirstLoad) {
            FlipUtil.Direction direction = flipEvent.direction;
            // The read page is the neighbour left behind. For example, after a NEXT flip to index
            // 5, index 4 is marked. The groups are passed as a new list, copied from the
            // fragment's.
            int offset = direction == FlipUtil.Direction.NEXT ? -1 : 1;
            ArrayList groups = new ArrayList(fragment.groups);
            fragment.markPageRead(fragment.currentPageIndex + offset, groups);
        }
        UsageTracker.instance.start("layoutViewFlips");
    }

}
