package flipboard.gui.section;

import flipboard.app.flipping.FlipEvent;
import flipboard.app.flipping.FlipUtil;

import rx.functions.Func1;

/**
 * Filter that passes only events whose message is FLIP_WILL_COMPLETE.
 */
final class SectionFragment$15 implements Func1<Object, Object> {
    final SectionFragment fragment;

    SectionFragment$15(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final Object call(Object o) {
        return ((FlipEvent) o).message == FlipUtil.Message.FLIP_WILL_COMPLETE;
    }

}
