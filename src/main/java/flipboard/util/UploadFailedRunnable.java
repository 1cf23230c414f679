package flipboard.util;

import flipboard.app.R;

/**
 * Runs on the main thread after an image download fails, so it may touch the activity's views.
 */
final class UploadFailedRunnable implements Runnable {
    final ImageDownloadListener outer;

    UploadFailedRunnable(ImageDownloadListener parent) {
        this.outer = parent;
    }

    @Override
    public final void run() {
        this.outer.activity.hideLoadingIndicator();
        this.outer.activity.getToaster().show(R.drawable.progress_fail, this.outer.activity.getString(R.string.upload_bad_image));
    }
}
