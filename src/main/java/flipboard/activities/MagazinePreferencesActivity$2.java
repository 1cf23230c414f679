package flipboard.activities;

import android.view.View;

import flipboard.app.R;
import flipboard.gui.ToastUtil;
import flipboard.json.JsonUtils;
import flipboard.model.FLObject;
import flipboard.model.Magazine;
import flipboard.service.FlapCallback;

/**
 * The reply to changing a magazine: the changed magazine replaces the user's copy, its section is
 * marked to be fetched again and the screen closes; a failure is shown and the button can be tapped
 * again.
 */
final class MagazinePreferencesActivity$2 implements FlapCallback, Runnable {
    final MagazinePreferencesActivity activity;
    final View button;
    private Magazine changed;

    MagazinePreferencesActivity$2(MagazinePreferencesActivity activity, View button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void notifySuccess(Object result) {
        FLObject magazine = ((FLObject) result).getObject("magazine");
        changed = magazine != null ? JsonUtils.fromString(magazine.toString(), Magazine.class) : null;
        activity.flipboardManager.postOnMainThread(this);
    }

    @Override
    public void notifyFailure(String message) {
        activity.flipboardManager.postOnMainThread(this);
    }

    @Override
    public void run() {
        if (changed == null) {
            button.setEnabled(true);
            ToastUtil.showError(activity, activity.getString(R.string.please_try_again_later));
            return;
        }
        activity.flipboardManager.user.updateMagazine(changed);
        activity.section.needsRefresh = true;
        activity.finish();
    }
}
