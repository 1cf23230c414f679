/*
 * App-state observer for the fragment. When the app reports that it was backgrounded, it logs a
 * section view with the reason "background". It ignores every other message.
 */
package flipboard.gui.section;

import flipboard.toolbox.AppStateHelper;
import flipboard.toolbox.Observer;

final class SectionFragment$12 implements Observer {
    final SectionFragment fragment;

    SectionFragment$12(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void update(Object source, Object msg, Object arg) {
        AppStateHelper.Message message = (AppStateHelper.Message) msg;
        if (message == AppStateHelper.Message.BACKGROUNDED) {
            fragment.logSectionViewed("background");
        }
    }

}
