/*
 * Handles the result of updating a magazine contributor. On success it refreshes the user's
 * magazines, then refetches the section if the magazine is still visible, and otherwise closes the
 * activity on the UI thread. On failure it shows a try-again error.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.ToastUtil;
import flipboard.service.FlapCallback;
import flipboard.service.FlipboardManager;

final class SectionFragment$55$1 implements FlapCallback {
    final SectionFragment$55 listener;

    SectionFragment$55$1(SectionFragment$55 listener) {
        this.listener = listener;
    }

    @Override
    public final void notifySuccess(Object result) {
        FlipboardManager.instance.user.fetchMagazines();
        if (this.listener.magazine.isMagazineVisible()) {
            this.listener.fragment.section.fetch(true, null, null);
            return;
        }
        FlipboardActivity flipboardActivity = this.listener.fragment.activity;
        // Does nothing when the activity is gone or inactive; the same check guards the failure
        // toast.
        if (flipboardActivity != null && flipboardActivity.isActive) {
            FlipboardManager.instance.runOnUiThread(new SectionFragment$55$1$1(this, flipboardActivity));
        }
    }

    @Override
    public final void notifyFailure(String message) {
        FlipboardActivity flipboardActivity = this.listener.fragment.activity;
        if (flipboardActivity != null && flipboardActivity.isActive) {
            ToastUtil.showError(flipboardActivity, flipboardActivity.getString(R.string.please_try_again_later));
        }
    }
}
