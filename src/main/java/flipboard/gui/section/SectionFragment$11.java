/*
 * Filter that passes only flip events whose message is FLIP_FINISHED. A value in the stream that
 * is not a FlipEvent throws ClassCastException.
 */
package flipboard.gui.section;

import flipboard.app.flipping.FlipEvent;
import flipboard.app.flipping.FlipUtil;

import rx.functions.Func1;

final class SectionFragment$11 implements Func1<Object, Object> {
    final SectionFragment fragment;

    SectionFragment$11(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final Object call(Object o) {
        return ((FlipEvent) o).message == FlipUtil.Message.FLIP_FINISHED;
    }

}
