/*
 * Runs when flips go idle. It drops old pages, prefetches items around the flipped-to index, stops
 * the usage tracker, and tells the flipped-to page that it is idle.
 */
package flipboard.gui.section;

import flipboard.app.flipping.FlipEvent;
import flipboard.service.UsageTracker;

import rx.functions.Action1;

final class SectionFragment$18 implements Action1<Object> {
    final SectionFragment fragment;

    SectionFragment$18(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void call(Object event) {
        FlipEvent flipEvent = (FlipEvent) event;
        fragment.tryNukeOldPages();
        SectionFragment.prefetchNearbyItems(flipEvent.index, fragment.groups);
        UsageTracker.instance.stop();
        // A flip event may carry no view, and then the idle call is skipped. The cast assumes that
        // each page child is a GroupPageView.
        GroupPageView groupPageView = flipEvent.view != null ? (GroupPageView) flipEvent.view.getChild() : null;
        if (groupPageView != null) {
            groupPageView.onIdle();
        }
    }

}
