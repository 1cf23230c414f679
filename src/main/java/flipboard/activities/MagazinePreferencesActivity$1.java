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
 * The reply to making or changing a magazine. A new magazine joins the user's and its id goes back
 * to the caller; a changed one replaces the user's copy and its section is marked to be fetched
 * again. A failure is shown and the button can be tapped again.
 */
final class MagazinePreferencesActivity$1 implements FlapCallback, Runnable {
    final MagazinePreferencesActivity activity;
    final View button;
    private Magazine magazine;

    MagazinePreferencesActivity$1(MagazinePreferencesActivity activity, View button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void notifySuccess(Object result) {
        FLObject reply = ((FLObject) result).getObject("magazine");
        magazine = reply != null ? JsonUtils.fromString(reply.toString(), Magazine.class) : null;
        if (magazine != null && activity.section == null) {
            activity.flipboardManager.user.addMagazine(magazine);
        }
        activity.flipboardManager.postOnMainThread(this);
    }

    @Override
    public void notifyFailure(String message) {
        activity.flipboardManager.postOnMainThread(this);
    }

    @Override
    public void run() {
        if (magazine == null) {
            button.setEnabled(true);
            ToastUtil.showError(activity, activity.getString(R.string.please_try_again_later));
            return;
        }
        if (activity.section != null) {
            activity.flipboardManager.user.updateMagazine(magazine);
            activity.section.needsRefresh = true;
        } else {
            Intent data = new Intent();
            data.putExtra("extra_created_magazine_id", magazine.remoteid);
            activity.setResult(Activity.RESULT_OK, data);
        }
        activity.finish();
    }
}
