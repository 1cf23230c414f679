/*
 * Prepares images the user picks for upload. cropSquareRotated reads the EXIF orientation from the
 * file path, centre-crops the bitmap to a square on its shorter side and rotates it upright.
 * loadUploadBitmap first reads only the image size to choose a sample size, then decodes from a
 * local path or from the intent's content URI. For a web URL it instead starts a download, which
 * completes later through ImageDownloadListener. A content-URI result larger than 1024 pixels on a
 * side is scaled down.
 */
package flipboard.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.util.Patterns;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.ToastUtil;
import flipboard.io.Download;
import flipboard.io.DownloadManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapUtil {
    public static Bitmap cropSquareRotated(Bitmap sourceBitmap, String uploadPath) {
        int rotation;
        int sz;
        Bitmap bitmap;
        if (uploadPath != null) {
            try {
                // Only the three rotation tags are mapped; any other orientation, such as a
                // mirrored one, leaves the image unrotated.
                switch (new ExifInterface(uploadPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                    default:
                        rotation = 0;
                        break;
                }
            } catch (IOException e) {
                // When the EXIF data cannot be read, the image is treated as upright rather than
                // failing.
                Log.main.warning("%-e", e);
                rotation = 0;
            }
        } else {
            rotation = 0;
        }
        // Example: a 4000x3000 image gives sz 3000, and the crop starts at x = (4000 - 3000) / 2 =
        // 500, keeping the middle square.
        sz = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        if (sourceBitmap.getWidth() > sz) {
            sourceBitmap = Bitmap.createBitmap(sourceBitmap, (sourceBitmap.getWidth() - sz) / 2, 0, sz, sz);
        } else if (sourceBitmap.getHeight() > sz) {
            sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, (sourceBitmap.getHeight() - sz) / 2, sz, sz);
        }
        if (rotation != 0) {
            // Because the bitmap is square, rotating by 90, 180 or 270 about its centre keeps
            // every pixel inside the new sz x sz bitmap. The source is recycled afterwards, and
            // when no crop happened that source is the caller's own bitmap, so the caller must not
            // use it again.
            bitmap = Bitmap.createBitmap(sz, sz, sourceBitmap.getConfig());
            Canvas canvas = new Canvas(bitmap);
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation, (float) sz / 2, (float) sz / 2);
            canvas.drawBitmap(sourceBitmap, matrix, new Paint());
            sourceBitmap.recycle();
        } else {
            bitmap = sourceBitmap;
        }

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new ByteArrayOutputStream());
        return bitmap;
    }

    public static Bitmap loadUploadBitmap(FlipboardActivity activity, int requestCode, Intent intent, String outputFilePath) {
        Bitmap bitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The image's size is read first, without decoding its pixels, so that the sample size
        // below keeps a large image from being decoded at full size. A source that cannot be read
        // here leaves no size, and the decode below reports it.
        options.inJustDecodeBounds = true;
        if (outputFilePath != null) {
            BitmapFactory.decodeFile(outputFilePath, options);
        } else if (intent != null) {
            try (InputStream in = activity.getContentResolver().openInputStream(intent.getData())) {
                BitmapFactory.decodeStream(in, null, options);
            } catch (IOException ex) {
                // The decode below opens the source again and reports the failure.
            }
        }
        options.inJustDecodeBounds = false;
        // Integer division picks the sample size. For example, 4000x3000 gives min(3, 2) = 2,
        // which decodes at about 2000x1500. An image under 2048 pixels on either side gives at
        // most 1 and is not sampled. A source whose size could not be read leaves the outWidth and
        // outHeight fields at -1, which divides to 0, so no sampling is set.
        int scale = Math.min(options.outWidth / 1024, options.outHeight / 1024);
        if (scale > 1) {
            options.inSampleSize = scale;
        }
        if (outputFilePath != null) {
            // For a web URL the method returns null at once and shows a progress dialog. The
            // download's listener later points the intent at the cached file.
            if (Patterns.WEB_URL.matcher(outputFilePath).matches()) {
                Download download = DownloadManager.instance.requestDownload(outputFilePath, false, false);
                activity.progressDialog().setMessage(R.string.loading).show();
                download.addListener(new ImageDownloadListener(intent, activity, requestCode));
            } else {
                new BitmapFactory.Options().inJustDecodeBounds = true;
                // A local file is decoded with the chosen sample size, but unlike the content-URI
                // branch its result is not capped at 1024.
                bitmap = BitmapFactory.decodeFile(outputFilePath, options);
            }
        } else if (intent == null) {
        } else {
            try (InputStream in = activity.getContentResolver().openInputStream(intent.getData())) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } catch (IOException ex) {
                ToastUtil.showError(activity, activity.getString(R.string.upload_bad_image));
                return null;
            }
            // A stream that opens but does not decode shows the bad-image toast and returns null.
            if (bitmap == null) {
                ToastUtil.showError(activity, activity.getString(R.string.upload_bad_image));
                bitmap = null;
            } else if (bitmap.getWidth() <= 1024 && bitmap.getHeight() <= 1024) {
                FlipboardActivity.log.debug("Bitmap is not too big");
            } else {
                int newWidth;
                int newHeight;
                // The longer side becomes 1024 and the other side keeps the ratio. Example:
                // 3000x2000 becomes 1024 x (2000 / 3000 * 1024) = 1024x682.
                if (bitmap.getWidth() > bitmap.getHeight()) {
                    newWidth = 1024;
                    newHeight = (int) (((double) bitmap.getHeight() / ((double) bitmap.getWidth())) * 1024.0d);
                } else {
                    newHeight = 1024;
                    newWidth = (int) (((double) bitmap.getWidth() / ((double) bitmap.getHeight())) * 1024.0d);
                }
                FlipboardActivity.log.info("Scaling bitmap to %dx%d", Integer.valueOf(newWidth), Integer.valueOf(newHeight));
                bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
            }
        }
        return bitmap;
    }
}
