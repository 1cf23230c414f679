package flipboard.app.flipping;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

/**
 * A snapshot of a page as laid out when it was taken. The page is drawn into a bitmap on the first
 * createBitmap; that bitmap belongs to the snapshot and is freed by PageSnapshotUtil.recycle.
 */
public final class FlipPage2 {
    public final int width;
    public final int height;
    private final View view;
    Bitmap bitmap;

    /**
     * The size is read once here, so a later layout is not reflected. A view not yet laid out
     * gives 0 and no bitmap.
     */
    FlipPage2(View view) {
        this.view = view;
        width = view.getWidth();
        height = view.getHeight();
    }

    /**
     * The page's bitmap, or with a matrix a new bitmap of it transformed by the matrix, which the
     * caller owns. Null while the page has no size.
     */
    public final Bitmap createBitmap(Matrix matrix) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        if (bitmap == null) {
            // ARGB_8888 takes 4 bytes per pixel, so a 1080x1920 page is about 8.3 MB.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
        }
        // A matrix never changes the cached bitmap; filtering smooths the transformed copy.
        return matrix == null ? bitmap : Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }
}
