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
    final ImageDownloadListener listener;
    final Download download;

    ImageReadyRunnable(ImageDownloadListener parent, Download download) {
        this.listener = parent;
        this.download = download;
    }

    @Override
    public final void run() {
        listener.activity.hideLoadingIndicator();
        try {
            // FLAG_ONE_SHOT lets the pending result be sent only once. The intent sent carries the
            // downloaded file as its data.
            PendingIntent result = listener.activity.createPendingResult(listener.requestCode, listener.intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            result.send(listener.activity, Activity.RESULT_OK, listener.intent);
        } catch (PendingIntent.CanceledException e) {
            // The activity does not get the image. The download is still released below.
            Log.main.warning("image for %s not delivered: %s", download.url, e);
        }
        // Released in every case, and only after the send.
        download.release();
    }
}
