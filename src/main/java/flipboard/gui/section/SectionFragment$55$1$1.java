/*
 * Finishes the given activity; SectionFragment$55$1 posts it on the UI thread when the magazine is
 * no longer visible after a contributor change.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;

final class SectionFragment$55$1$1 implements Runnable {
    final FlipboardActivity activity;
    final SectionFragment$55$1 callback;

    SectionFragment$55$1$1(SectionFragment$55$1 callback, FlipboardActivity flipboardActivity) {
        this.callback = callback;
        this.activity = flipboardActivity;
    }

    @Override
    public final void run() {
        this.activity.finish();
    }
}
