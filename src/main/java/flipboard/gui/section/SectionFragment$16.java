/*
 * When the flipper has come to rest on the last group's page, marks that page read, passing a copy
 * of the fragment's groups.
 */
package flipboard.gui.section;

import flipboard.app.flipping.FlipPageHost;
import flipboard.util.Log;

import java.util.ArrayList;

import rx.functions.Action1;

final class SectionFragment$16 implements Action1<Object> {
    final SectionFragment fragment;
    final FlipPageHost flipper;

    SectionFragment$16(SectionFragment sectionFragment, FlipPageHost flipPageHost) {
        this.fragment = sectionFragment;
        this.flipper = flipPageHost;
    }

    @Override
    public final void call(Object o) {
        // Nothing happens while a flip is still running.
        if (!flipper.isFlipping()) {
            int currentViewIndex = flipper.getCurrentViewIndex();
            // Only the last index counts. For example, with 5 groups only index 4 is marked, and
            // any other index just logs at debug level.
            if (currentViewIndex == (fragment.groups.size() - 1)) {
                ArrayList groups = new ArrayList(fragment.groups);
                fragment.markPageRead(currentViewIndex, groups);
            } else {
                Log.main.debug("no marking as read, you fast little flipper you!");
            }
        }
    }

}
