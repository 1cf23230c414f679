/*
 * Runs for each flip event on the given flipper.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.app.flipping.FlipEvent;
import flipboard.app.flipping.FlipPageHost;

import rx.functions.Action1;

/**
 * Sets the page index when flipping occurs and shows/hides the scrub bar
 */
final class SectionFragment$14 implements Action1<FlipEvent> {
    final SectionFragment fragment;
    final FlipPageHost flipper;

    SectionFragment$14(SectionFragment sectionFragment, FlipPageHost flipPageHost) {
        this.fragment = sectionFragment;
        this.flipper = flipPageHost;
    }

    @Override
    public final void call(FlipEvent flipEvent) {
        fragment.setCurrentPageIndex(flipEvent.index);
        if (fragment.scrubber != null) {
            fragment.scrubber.setPosition(fragment.currentPageIndex);
            // The page is looked up by currentPageIndex after that index has been set. INVISIBLE
            // hides the scrubber but keeps its layout space.
            if (flipper.getViewAt(fragment.currentPageIndex) instanceof ScrubberlessPage) {
                fragment.scrubber.setVisibility(View.INVISIBLE);
            } else {
                flipEvent.view.getChild();
                fragment.scrubber.setVisibility(View.VISIBLE);
            }
        }
    }

}
