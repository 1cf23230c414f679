/*
 * Follows the download that BitmapUtil.loadUploadBitmap starts for a web image. In-progress
 * statuses are ignored. On Ready it stops listening, points the picker intent at the cached file
 * and posts ImageReadyRunnable with the download to the main thread. Any other status stops
 * listening, releases the download and posts UploadFailedRunnable.
 */
package flipboard.util;

import android.content.Intent;
import android.net.Uri;

import flipboard.activities.FlipboardActivity;
import flipboard.io.CacheInfo;
import flipboard.io.Download;
import flipboard.io.DownloadListener;
import flipboard.service.FlipboardManager;

final class ImageDownloadListener extends DownloadListener {
    final Intent intent;
    final FlipboardActivity activity;
    final int requestCode;

    ImageDownloadListener(Intent intent, FlipboardActivity flipboardActivity, int requestCode) {
        super(100);
        this.intent = intent;
        this.activity = flipboardActivity;
        this.requestCode = requestCode;
    }

    @Override
    public void update(Object sender, Object state, Object cacheInfo) {
        Download dl = (Download) sender;
        Download.Status status = (Download.Status) state;
        CacheInfo info = (CacheInfo) cacheInfo;
        switch (status) {
            case Pending:
            case Paused:
            case Scheduled:
            case Progress:
            case Loading:
                break;

            case Ready:
                // Removing itself first prevents later status updates from posting the result
                // again.
                dl.removeListener(this);
                // The cached file's URI replaces the intent's data, which is what the follow-up
                // code on the main thread will see.
                intent.setData(Uri.fromFile(info.getFile()));
                FlipboardManager.instance.postOnMainThread(new ImageReadyRunnable(this, dl));
                break;

            default:
                dl.removeListener(this);
                dl.release();
                FlipboardManager.instance.postOnMainThread(new UploadFailedRunnable(this));
                break;
        }
    }
}
