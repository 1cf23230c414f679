/*
 * One-shot section observer. On the first end message from the section it watches, it unregisters
 * itself and shows the outer invite callback's success dialog. Other messages are ignored.
 */
package flipboard.gui.section;

import flipboard.service.Section;
import flipboard.toolbox.Observer;

final class SectionFragment$3$1 implements Observer {
    final SectionFragment$3 parent;

    SectionFragment$3$1(SectionFragment$3 outerCallback) {
        this.parent = outerCallback;
    }

    @Override
    public final void update(Object source, Object msg, Object arg) {
        Section section = (Section) source;
        if (((Section.Message) msg).isEndMessage) {
            // The observer is removed before the dialog is shown, so later end messages do not
            // show it again.
            section.removeObserver(this);
            parent.showSuccessDialog();
        }
    }

}
