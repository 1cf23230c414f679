/*
 * Shows a failure toast on the owning activity after a magazine-creation request fails. It uses
 * the offline message when the network manager reports no connection and the generic message
 * otherwise.
 */
package flipboard.gui;

import flipboard.app.R;
import flipboard.io.NetworkManager;

final class FlipErrorRunnable implements Runnable {
    final MagazineCreateCallback parent;

    FlipErrorRunnable(MagazineCreateCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        String text;
        if (!NetworkManager.instance.isConnected()) {
            text = parent.owner.activity.getString(R.string.flip_error_offline);
        } else {
            text = parent.owner.activity.getString(R.string.flip_error_generic);
        }
        parent.owner.activity.getToaster().show(R.drawable.progress_fail, text);
    }
}
