/*
 * Receives the outcome of loading the gift personas config file and moves it to the main thread.
 * Parsed personas go to PersonasUpdateTask, while a failed load, data that won't parse or an
 * unavailable file post ErrorToastTask with a message resource.
 */
package flipboard.activities;

import flipboard.app.R;
import flipboard.model.GiftOfFlipboardPersonas;
import flipboard.service.FlipboardManager;
import flipboard.service.ConfigFileListener;
import flipboard.json.JsonUtils;

final class GiftPersonasCallback implements ConfigFileListener {
   final GiftPickerFragment fragment;

    GiftPersonasCallback(GiftPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFileLoaded(String url, byte[] data, boolean fromNetwork) {
        GiftOfFlipboardPersonas personas = JsonUtils.fromBytes(data, GiftOfFlipboardPersonas.class);
        // Bytes that don't parse into personas get the same message as a failed load.
        if (personas != null) {
            FlipboardManager.instance.postOnMainThread(new PersonasUpdateTask(this, personas));
        } else {
            showError(R.string.compose_url_shorten_error);
        }
    }

    @Override
    public final void onFileFailed(String url) {
        showError(R.string.compose_url_shorten_error);
    }

    @Override
    public final void onFileUnavailable(String url) {
        // An unavailable file gets a different message from a failed or unparsable one.
        showError(R.string.under_construction_msg);
    }

    private void showError(int res) {
        FlipboardManager.instance.postOnMainThread(new ErrorToastTask(this, res));
    }
}
