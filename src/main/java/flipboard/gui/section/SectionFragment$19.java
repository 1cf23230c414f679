/*
 * Filter that passes only flip events whose message is FLIPS_IDLE. A value that is not a FlipEvent
 * throws ClassCastException.
 */
package flipboard.gui.section;

import flipboard.app.flipping.FlipEvent;
import flipboard.app.flipping.FlipUtil;

import rx.functions.Func1;

final class SectionFragment$19 implements Func1<Object, Object> {
    final SectionFragment fragment;

    SectionFragment$19(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final Object call(Object event) {
        return ((FlipEvent) event).message == FlipUtil.Message.FLIPS_IDLE;
    }

}
