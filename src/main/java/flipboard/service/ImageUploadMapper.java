/*
 * Uploads a pending image file through the Flap API with its pixel width and height, its title and
 * the file as the body, and returns the upload Observable for concatMap to flatten.
 */
package flipboard.service;

import android.graphics.BitmapFactory;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import flipboard.toolbox.DeflateUtils;
import flipboard.util.PendingImage;

import java.io.File;

import rx.functions.Func1;

final class ImageUploadMapper implements Func1 {
    @Override
    public final Object call(Object arg) {
        PendingImage pendingImage = (PendingImage)arg;

        File imageFile = new File(pendingImage.path);
        String filePath = imageFile.getAbsolutePath();

        /* read the image size without decoding the pixels */
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no pixel memory is allocated for the bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;

        // upload the image
        String mimeType = DeflateUtils.getMimeType(imageFile);
        // Falls back to JPEG when no type can be determined for the file.
        if (mimeType == null) {
            mimeType = "image/jpeg";
        }
        MediaType mediaType = MediaType.parse(mimeType);
        RequestBody requestBody = RequestBody.create(mediaType, imageFile);
        return FlapService.getFlapNetwork().uploadImage(imageWidth, imageHeight, pendingImage.title, requestBody);
    }
}
