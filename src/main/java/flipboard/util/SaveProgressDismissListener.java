/*
 * Connects the saving progress dialog to its download. When the dialog is canceled, the save
 * listener is removed from the download, so a later finish no longer saves the image.
 */
package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.ActionSheetListener;
import flipboard.io.Download;
import flipboard.io.DownloadListener;

final class SaveProgressDismissListener extends ActionSheetListener {

    final Download download;
    final DownloadListener listener;

    SaveProgressDismissListener(Download download, DownloadListener listener) {
        this.download = download;
        this.listener = listener;
    }

    @Override
    public final void onCanceled(DialogFragment fragment) {
        download.removeListener(listener);
    }
}
