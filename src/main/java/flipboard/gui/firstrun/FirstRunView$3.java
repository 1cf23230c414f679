package flipboard.gui.firstrun;

import flipboard.service.ConfigFileListener;
import flipboard.service.FlipboardManager;

/**
 * Reacts to config file loads by posting work to the UI thread.
 */
final class FirstRunView$3 implements ConfigFileListener {
    final FirstRunView view;

    FirstRunView$3(FirstRunView view) {
        this.view = view;
    }

    @Override
    public final void onFileLoaded(String filePath, byte[] fileContents, boolean fromNetwork) {
        // Called for network and cached loads alike; unchanged and failed loads are ignored.
        FlipboardManager.instance.runOnUiThread(new FirstRunView$3$1(this));
    }

    @Override
    public final void onFileUnchanged(String filePath) {
    }

    @Override
    public final void onFileFailed(String filePath) {
    }
}
