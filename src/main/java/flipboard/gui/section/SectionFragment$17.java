/*
 * Filter that passes events only during the fragment's first load, and only while the flipper's
 * current view is the last group's page (index 4 of 5 groups, for example). The event itself is
 * not read.
 */
package flipboard.gui.section;

import flipboard.app.flipping.FlipPageHost;

import rx.functions.Func1;

final class SectionFragment$17 implements Func1<Object, Object> {
    final SectionFragment fragment;
    final FlipPageHost flipper;

    SectionFragment$17(SectionFragment sectionFragment, FlipPageHost flipPageHost) {
        this.fragment = sectionFragment;
        this.flipper = flipPageHost;
    }

    @Override
    public final Object call(Object o) {
        return fragment.isFirstLoad
                && flipper.getCurrentViewIndex() == (fragment.groups.size() - 1);
    }

}
