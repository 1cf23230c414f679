package flipboard.gui.section;

import android.view.View;

import flipboard.activities.SectionActivity;

/**
 * A tap on the header of a section page whose section has subsections: the section screen opens
 * the list of subsections.
 */
final class GroupPageView$1 implements View.OnClickListener {
    final GroupPageView page;

    GroupPageView$1(GroupPageView page) {
        this.page = page;
    }

    @Override
    public final void onClick(View header) {
        ((SectionActivity) page.getContext()).onSubsectionClicked(header);
    }
}
