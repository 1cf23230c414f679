/*
 * Runnable that passes the fragment's loadingPage to SectionNotifier.notifyEmpty;
 * SectionFragment$7$1 posts it to the main thread.
 */
package flipboard.gui.section;

import flipboard.service.SectionNotifier;

final class SectionFragment$7$1$1 implements Runnable {
    final SectionFragment$7$1 outer;

    SectionFragment$7$1$1(SectionFragment$7$1 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        SectionNotifier.notifyEmpty(outer.outer.fragment.loadingPage);
    }
}
