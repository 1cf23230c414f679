/*
 * When the action sheet's positive button is pressed, asks the section to update the contributor
 * for magazineId with the commentary. The result goes to SectionFragment$55$1, which reads this
 * listener's magazine and fragment.
 */
package flipboard.gui.section;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.ActionSheetListener;
import flipboard.model.Commentary;
import flipboard.model.Magazine;

final class SectionFragment$55 extends ActionSheetListener {
    final Commentary commentary;
    final String magazineId;
    /**
     * SectionFragment$55$1 checks this magazine's visibility to choose between refetching the
     * section and closing the activity.
     */
    final Magazine magazine;
    final SectionFragment fragment;

    SectionFragment$55(SectionFragment sectionFragment, String magazineId, Commentary commentary, Magazine magazine) {
        this.fragment = sectionFragment;
        this.magazineId = magazineId;
        this.commentary = commentary;
        this.magazine = magazine;
    }

    @Override
    public final void onPositiveButtonClicked(DialogFragment dialog) {
        this.fragment.section.updateContributor(this.magazineId, this.commentary, new SectionFragment$55$1(this));
    }
}
