/*
 * On any touch, applies the pending page if there is one and then prunes old pages. Applying the
 * page before tryNukeOldPages puts it in place before old pages are removed.
 */
package flipboard.gui.section;

import android.view.MotionEvent;
import android.view.View;

final class SectionFragment$6 implements View.OnTouchListener {
    final SectionFragment fragment;

    SectionFragment$6(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (this.fragment.pendingPage != null) {
            this.fragment.pendingPage.apply();
            this.fragment.tryNukeOldPages();
        }
        // Returning false leaves the touch event unconsumed, so the touched view still gets it.
        return false;
    }
}
