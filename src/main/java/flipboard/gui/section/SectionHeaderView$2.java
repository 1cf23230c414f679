package flipboard.gui.section;

import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.service.FLAdManager;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.AccountFlowLauncher;

import java.util.List;

/**
 * Opens a section from a sponsored "read more" link and records the ad click.
 */
final class SectionHeaderView$2 implements android.view.View.OnClickListener {
    final SectionHeaderView view;
    final String sectionId;
    final String sectionTitle;
    final String adTrackingId;
    final List adTrackingUrls;

    SectionHeaderView$2(SectionHeaderView sectionheaderview, String s, String s1, String s2, List list) {
        view = sectionheaderview;
        sectionId = s;
        sectionTitle = s1;
        adTrackingId = s2;
        adTrackingUrls = list;
    }

    @Override
    public final void onClick(View view) {
        Section section = FlipboardManager.instance.user.getSection(sectionId);
        // An unknown section is created from the id and title and added to the user, so it can be
        // opened.
        if (section == null) {
            section = new Section(sectionId, sectionTitle, null, null, false);
            FlipboardManager.instance.user.addSection(section, true, true, "franchiseReadMore");
        }
        AccountFlowLauncher.openSection((FlipboardActivity) this.view.getContext(), section, "franchiseReadMore");
        // The click is tracked after the section opens.
        FLAdManager.trackClick(adTrackingId, adTrackingUrls);
    }
}
