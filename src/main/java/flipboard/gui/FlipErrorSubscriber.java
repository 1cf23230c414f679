/*
 * Reports a failed flip request with a failure toast built on the application context, so no
 * activity is needed. The message depends on connectivity at the time of the error.
 */
package flipboard.gui;

import android.content.Context;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.toolbox.lifecycle.ResponseSubscriber;

final class FlipErrorSubscriber extends ResponseSubscriber<String> {
    @Override
    public void onError(Throwable e) {
        Context c = FlipboardApplication.instance;
        new ToastUtil(c).show(R.drawable.progress_fail, !NetworkManager.instance.isConnected() ? c.getString(R.string.flip_error_offline) : c.getString(R.string.flip_error_generic));
    }
}
