/*
 * Runs on the main thread after a failed image download. It hides the loading indicator and shows
 * the bad-image toast through the listener's activity.
 */
package flipboard.util;

import flipboard.app.R;

final class UploadFailedRunnable implements Runnable {
    final ImageDownloadListener listener;

    UploadFailedRunnable(ImageDownloadListener parent) {
        this.listener = parent;
    }

    @Override
    public final void run() {
        this.listener.activity.hideLoadingIndicator();
        this.listener.activity.getToaster().show(R.drawable.progress_fail, this.listener.activity.getString(R.string.upload_bad_image));
    }
}
