/*
 * Callback that calls forceLayout on the view it receives, marking that view to be measured and
 * laid out again on the next layout pass.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.util.Callback2;

final class SectionFragment$49$1 implements Callback2 {
    final SectionFragment$49 parent;

    SectionFragment$49$1(SectionFragment$49 parent) {
        this.parent = parent;
    }

    public final void invoke(Object view) {
        ((View) view).forceLayout();
    }
}
