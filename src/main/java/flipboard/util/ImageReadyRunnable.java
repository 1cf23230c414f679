package flipboard.util;

import android.app.Activity;
import android.app.PendingIntent;

import flipboard.io.Download;

/**
 * Runs on the main thread once the image that {@link BitmapUtil#loadUploadBitmap} downloads is
 * ready: hides the loading indicator and hands the listener's intent, whose data is now the
 * downloaded file, back to the activity as the OK result of the listener's request code. The
 * download is released after, its file stays in the cache.
 */
final class ImageReadyRunnable implements Runnable {
    final ImageDownloadListener outer;
    final Download download;

    ImageReadyRunnable(ImageDownloadListener parent, Download download) {
        this.outer = parent;
        this.download = download;
    }

    @Override
    public final void run() {
        outer.activity.hideLoadingIndicator();
        try {
            PendingIntent result = outer.activity.createPendingResult(outer.requestCode, outer.intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            result.send(outer.activity, Activity.RESULT_OK, outer.intent);
        } catch (PendingIntent.CanceledException e) {
            Log.main.warning("image for %s not delivered: %s", download.url, e);
        }
        download.release();
    }
}
