/*
 * Runnable that feeds the given list to processNewItems as a refresh, clears the section's
 * refreshing flag, and then shows a "Refreshed" toast when SectionFragment.access$4200 returns an
 * activity.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.ToastUtil;

import java.util.List;

final class SectionFragment$40 implements Runnable {
    final SectionFragment fragment;
    final List items;

    SectionFragment$40(SectionFragment fragment, List list) {
        this.fragment = fragment;
        this.items = list;
    }

    public final void run() {
        this.fragment.processNewItems(this.items, true);
        this.fragment.section.setRefreshing(false);
        FlipboardActivity flipboardActivity = SectionFragment.access$4200(this.fragment);
        if (flipboardActivity != null) {
            ToastUtil.makeText(flipboardActivity, "Refreshed", 0).show();
        }
    }
}
