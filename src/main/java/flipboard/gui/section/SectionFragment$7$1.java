/*
 * Fetch callback that ignores its result and posts SectionFragment$7$1$1 to the main thread, so
 * the empty notification runs there.
 */
package flipboard.gui.section;

import flipboard.util.Callback2;

final class SectionFragment$7$1 implements Callback2<Object> {
    final SectionFragment$7 outer;

    SectionFragment$7$1(SectionFragment$7 outer) {
        this.outer = outer;
    }

    @Override
    public final void invoke(Object result) {
        outer.fragment.flipboardManager.postOnMainThread(new SectionFragment$7$1$1(this));
    }
}
