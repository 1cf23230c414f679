/*
 * Toggles the action bar on the UI thread once the single-tap wait ends, but only if the hosting
 * FlipboardActivity is still active.
 */
package flipboard.gui.item;

import flipboard.activities.FlipboardActivity;

final class TapTimeoutCallback implements Runnable {
	final TapTimeoutTask owner;

	TapTimeoutCallback(TapTimeoutTask task) {
		owner = task;
	}

	@Override
	public final void run() {
		FlipboardActivity activity = ((FlipboardActivity) owner.owner.getContext());
		if (activity.isActive) {
			activity.toggleActionBar();
		}
	}
}
