package flipboard.toolbox;

import android.graphics.Bitmap;

/**
 * Bitmap memory sizes.
 */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /**
     * The bytes one pixel takes in the given configuration (4 when unknown).
     */
    public static int bytesPerPixel(Bitmap.Config config) {
        // A null config is sized like ARGB_8888.
        if (config == null) {
            return 4;
        }
        switch (config) {
            case ALPHA_8:
                return 1;
            case RGB_565:
            case ARGB_4444:
                return 2;
            // Four 16-bit channels: 100×100 pixels take 80 000 bytes.
            case RGBA_F16:
                return 8;
            // ARGB_8888 and any config not listed count as 4.
            default:
                return 4;
        }
    }
}
