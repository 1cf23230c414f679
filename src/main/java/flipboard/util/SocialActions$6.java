package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.ActionSheetListener;
import flipboard.model.ConfigService;
import flipboard.service.FlapService;
import flipboard.toolbox.lifecycle.ResponseSubscriber;

import java.util.Collections;

import rx.schedulers.Schedulers;

/**
 * Follows the app's account on the service once the user agreed.
 */
final class SocialActions$6 extends ActionSheetListener {
    final ConfigService service;

    SocialActions$6(ConfigService service) {
        this.service = service;
    }

    @Override
    public final void onPositiveButtonClicked(DialogFragment dialog) {
        FlapService.getFlapNetwork()
                .follow(Collections.singletonList(service.flipboardCompanyAccountUserId), service.id, "follow_prompt")
                .subscribeOn(Schedulers.io())
                .subscribe(new ResponseSubscriber());
    }
}
