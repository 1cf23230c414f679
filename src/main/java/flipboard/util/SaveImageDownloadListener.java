/*
 * Reacts to download status changes for one image save. On Ready it detaches itself, copies the
 * cached file into the public Downloads folder with an extension taken from the MIME type, and
 * registers the file with the media store. It then posts a notification that opens the image on
 * tap, offers a share action and shows a square thumbnail, and posts SaveSuccessRunnable to the
 * main thread. On Failed, NotFound or Timeout it posts SaveFailedRunnable to offer a retry. The
 * timeout and download fields are shared with the retry dialog.
 */
package flipboard.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.section.ItemAuthorNames;
import flipboard.io.CacheInfo;
import flipboard.io.Download;
import flipboard.io.DownloadListener;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.DeflateUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

final class SaveImageDownloadListener extends DownloadListener {

    final FeedItem item;
    final FlipboardActivity activity;
    final FlipboardManager manager;

    /**
     * Starts equal to the 500 given to the super constructor; each retry adds one and reapplies it
     * through setPriority.
     */
    int timeout = 500;
    /** The download last heard from, which a retry shows progress for again. */
    Download download;

    SaveImageDownloadListener(FeedItem item, FlipboardActivity activity, FlipboardManager manager) {
        super(500);
        this.item = item;
        this.activity = activity;
        this.manager = manager;
    }

    @Override
    public final void update(Object sender, Object state, Object data) {
        Download download = (Download) sender;
        // Recorded on every update so a later retry can show progress for this download.
        this.download = download;
        Download.Status status = (Download.Status) state;
        CacheInfo cacheInfo = (CacheInfo) data;

        if (status == Download.Status.Ready) {
            // Save to disk and add to gallery

            download.removeListener(this);
            FileChannel src = null;
            FileChannel dst = null;
            try {
                File externalPublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

                // The copy, the media entry and the notification are skipped when the folder is
                // missing and cannot be created.
                if (externalPublicDirectory.exists() || externalPublicDirectory.mkdirs()) {
                    // The cache file name is reused; with MIME type "image/png" it becomes that
                    // name plus ".png", and a non-image type adds no extension.
                    String fileName = cacheInfo.getFile().getName();
                    String ext = null;
                    String mime_type = cacheInfo.getMimeType();
                    if (mime_type != null && mime_type.contains("image/")) {
                        ext = ImageSaver.getExtension(mime_type);
                    }
                    if (ext != null) {
                        fileName += ext;
                    }
                    File file = new File(externalPublicDirectory, fileName);
                    // createNewFile returns false for an existing file, and the output stream
                    // below then overwrites it.
                    file.createNewFile();

                    src = new FileInputStream(cacheInfo.getFile()).getChannel();
                    dst = new FileOutputStream(file).getChannel();
                    // Copies the whole cache file in one transferFrom call starting at position
                    // zero.
                    dst.transferFrom(src, 0, src.size());

                    // Insert into media
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.ImageColumns.TITLE, ItemAuthorNames.getTitle(item));
                    values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, ItemAuthorNames.getTitle(item));
                    values.put(MediaStore.Images.ImageColumns.DESCRIPTION, item.description);
                    // The MIME type column is detected from the cache file itself rather than
                    // taken from the download's reported type.
                    values.put(MediaStore.Images.ImageColumns.MIME_TYPE, DeflateUtils.getMimeType(cacheInfo.getFile()));
                    File parent = file.getParentFile();
                    String path = parent.getAbsolutePath().toLowerCase();
                    String name = parent.getName().toLowerCase();
                    // The bucket id is the hash of the lowercased folder path, and the bucket name
                    // is the lowercased folder name, for example "download".
                    values.put(MediaStore.Images.ImageColumns.BUCKET_ID, path.hashCode());
                    values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
                    values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
                    // From Android 10 the media store makes its own path and takes no _data.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
                    }
                    FlipboardApplication.instance.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    ImageSaver.log.info("Image saved to %s", file.getAbsoluteFile());

                    // Add notification
                    Uri uri = Uri.fromFile(file);
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    viewIntent.setDataAndType(uri, "image/*");
                    // Both pending intents use request code 0 but have different actions, so the
                    // system keeps them distinct.
                    PendingIntent viewPendingIntent = PendingIntent.getActivity(activity, 0, viewIntent, PendingIntent.FLAG_IMMUTABLE);

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    PendingIntent shareIntentPending = PendingIntent.getActivity(activity, 0, shareIntent, PendingIntent.FLAG_IMMUTABLE);

                    // Decodes the saved copy at full size; it becomes the big picture and the
                    // source of the thumbnail.
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

                    if (bitmap == null) {
                        // An undecodable file goes to the IOException handler, which logs it and
                        // shows the failure toast; the file and media entry written above remain.
                        throw new IOException("Image could not be decoded");
                    }

                    // Center-crop to a square thumbnail, scaled down to at most 512px
                    int x = 0;
                    int y = 0;
                    int maxWidth = bitmap.getWidth();
                    int maxHeight = bitmap.getHeight();
                    // For a 1200x800 image the margin is 200, so the crop starts at x=200 and is
                    // 800x800; an 800x1200 image gets y=200 instead, and odd differences round
                    // down.
                    if (maxWidth > maxHeight) {
                        int margin = (maxWidth - maxHeight) / 2;
                        x = margin;
                        maxWidth = maxHeight;
                    } else {
                        int margin = (maxHeight - maxWidth) / 2;
                        y = margin;
                        maxHeight = maxWidth;
                    }

                    float bitmapScaleFactor = 512.0f;
                    Bitmap thumbnail;
                    // An 800px square gets scale 512/800 = 0.64 and becomes 512x512; a square of
                    // 512 or less is cropped without scaling.
                    if (maxHeight > bitmapScaleFactor) {
                        float scale = bitmapScaleFactor / maxHeight;
                        Matrix resizeMatrix = new Matrix();
                        resizeMatrix.setScale(scale, scale);
                        thumbnail = Bitmap.createBitmap(bitmap, x, y, maxWidth, maxHeight, resizeMatrix, true);
                    } else {
                        thumbnail = Bitmap.createBitmap(bitmap, x, y, maxWidth, maxHeight, null, true);
                    }

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(activity).setContentIntent(viewPendingIntent)
                            .setAutoCancel(true).setContentTitle(activity.getString(R.string.save_image_success))
                            .addAction(R.drawable.abc_ic_menu_share_mtrl_alpha, activity.getString(R.string.share_button), shareIntentPending)
                            .setSmallIcon(R.drawable.flipboard_status_bar)
                            .setColor(activity.getResources().getColor(R.color.brand_red))
                            .setStyle(new NotificationCompat.BigPictureStyle().bigLargeIcon(thumbnail).bigPicture(bitmap));
                    NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    // A fixed notification id means each new save replaces the previous save's
                    // notification.
                    notificationManager.notify(522592, builder.build());
                }

                // Turn off loading progress
                manager.postOnMainThread(new SaveSuccessRunnable(this));
            } catch (IOException e) {
                Log.main.warning("%-e", e);
                activity.getToaster().show(R.drawable.progress_fail, activity.getString(R.string.save_image_failed));
            } finally {
                try {
                    src.close();
                    dst.close();
                } catch (Exception e) {
                    Log.main.warning("%-e", e);
                }
            }
        } else if (status == Download.Status.Failed || status == Download.Status.NotFound || status == Download.Status.Timeout) {
            // Turn off loading progress. Show retry dialog.
            manager.postOnMainThread(new SaveFailedRunnable(this, this));
        }
    }
}
