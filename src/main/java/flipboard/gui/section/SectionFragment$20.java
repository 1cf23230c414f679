/*
 * Reacts to a flip past the end that asks for more content. It fetches more items for the section
 * and shows the loading state. Any other message is ignored.
 */
package flipboard.gui.section;


import flipboard.app.FlipboardApplication;
import flipboard.app.flipping.FlipEvent;
import flipboard.app.flipping.FlipPageHost;
import flipboard.app.flipping.FlipUtil;

import rx.functions.Action1;

final class SectionFragment$20 implements Action1<Object> {
    final SectionFragment fragment;
    final FlipPageHost flipper;

    SectionFragment$20(SectionFragment sectionFragment, FlipPageHost flipPageHost) {
        this.fragment = sectionFragment;
        this.flipper = flipPageHost;
    }

    @Override
    public final void call(Object o) {
        FlipEvent flipEvent = (FlipEvent) o;
        if (flipEvent.message == FlipUtil.Message.FLIP_NEXT_TO_LOAD_MORE) {
            fragment.section.fetchMore(true, null, null);
            fragment.setLoadingState(true);
            // On tablets the flipper's pages are also refreshed, which phones skip.
            if (FlipboardApplication.instance.isTablet) {
                flipper.refreshPages();
            }
        }
    }

}
