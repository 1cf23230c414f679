package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.ToastUtil;
import flipboard.json.JsonUtils;
import flipboard.model.FLObject;
import flipboard.model.Magazine;
import flipboard.service.FlapCallback;

/**
 * The reply to making a magazine: the new magazine joins the user's and its id goes back to the
 * caller; a failure is shown and the button can be tapped again.
 */
final class MagazinePreferencesActivity$1 implements FlapCallback, Runnable {
    final MagazinePreferencesActivity activity;
    final View button;
    private Magazine created;

    MagazinePreferencesActivity$1(MagazinePreferencesActivity activity, View button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void notifySuccess(Object result) {
        FLObject magazine = ((FLObject) result).getObject("magazine");
        created = magazine != null ? JsonUtils.fromString(magazine.toString(), Magazine.class) : null;
        if (created != null) {
            activity.flipboardManager.user.addMagazine(created);
        }
        activity.flipboardManager.postOnMainThread(this);
    }

    @Override
    public void notifyFailure(String message) {
        activity.flipboardManager.postOnMainThread(this);
    }

    @Override
    public void run() {
        if (created == null) {
            button.setEnabled(true);
            ToastUtil.showError(activity, activity.getString(R.string.please_try_again_later));
            return;
        }
        Intent data = new Intent();
        data.putExtra("extra_created_magazine_id", created.remoteid);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
