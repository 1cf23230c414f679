/*
 * Timer task that runs when no second tap came in time; it passes the work to the UI thread via
 * TapTimeoutCallback.
 */
package flipboard.gui.item;

import flipboard.service.FlipboardManager;

import java.util.TimerTask;

final class TapTimeoutTask extends TimerTask {
	final ImageDetailItemView owner;

	TapTimeoutTask(ImageDetailItemView zoom) {
		owner = zoom;
	}

	@Override
	public final void run() {
		FlipboardManager.instance.runOnUiThread(new TapTimeoutCallback(this));
	}
}
