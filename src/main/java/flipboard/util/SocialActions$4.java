package flipboard.util;

import android.app.Activity;
import android.content.Intent;

import flipboard.activities.ActivityResultListener;
import flipboard.model.ConfigService;

/**
 * Tells the caller whether the sign-in to the service worked.
 */
final class SocialActions$4 implements ActivityResultListener {
    final ConfigService service;
    final ServiceLoginCallback callback;

    SocialActions$4(ConfigService service, ServiceLoginCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        callback.onLoginResult(resultCode == Activity.RESULT_OK, service);
    }
}
