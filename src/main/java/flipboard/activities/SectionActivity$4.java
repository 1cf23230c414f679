package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.ActionSheetListener;
import flipboard.gui.dialog.ConfirmDialog;
import flipboard.gui.section.Grouper;
import flipboard.model.SectionPageTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * The section screen's debug options: "Show possible layouts" lists the page layouts a section
 * page can take, one per number of items on the page.
 */
final class SectionActivity$4 extends ActionSheetListener {
    final SectionActivity activity;

    SectionActivity$4(SectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClicked(DialogFragment dialog, int which) {
        if (which != 0) {
            return;
        }
        List<String> names = new ArrayList<>();
        SectionPageTemplate previous = null;
        for (int items = 1; ; items++) {
            SectionPageTemplate template = Grouper.getTemplate(items);
            if (template == previous) {
                break;
            }
            names.add(items + ": " + template.name);
            previous = template;
        }
        ConfirmDialog layouts = new ConfirmDialog();
        layouts.title = "Possible layouts";
        layouts.items = names.toArray(new String[names.size()]);
        layouts.show(activity.getSupportFragmentManager(), "section_layouts");
    }
}
