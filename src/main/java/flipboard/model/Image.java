package flipboard.model;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import flipboard.util.ColorParser;

/**
 * An image of an item, author or magazine: its URLs in three sizes (about 240, 640 and more than
 * 640 pixels on the long side), the original size, or, for ads, a ready drawable.
 */
public class Image {
    /**
     * Long-side pixel sizes of the small and medium URLs; anything bigger needs largeURL.
     */
    private static final int SMALL_SIZE = 240;
    private static final int MEDIUM_SIZE = 640;

    public String smallURL;
    public String mediumURL;
    public String largeURL;
    /**
     * A short preview video for the image, if there is one.
     */
    public String videoURL;
    public int original_width;
    public int original_height;
    /**
     * Layout hints from the server, such as "nocrop".
     */
    public String original_hints;
    public String attribution;
    /**
     * The point of interest as fractions of width and height, used to crop around it.
     */
    public float[] focus;
    /**
     * The main colours of the image as hex strings, the most dominant first.
     */
    public String[] dominant_colors;
    /**
     * An image handed over by an ad network; it has no URL.
     */
    public transient Drawable drawable;

    public boolean hasValidUrl() {
        // Any one of the three sizes makes the image valid.
        return getSmallestUrl() != null;
    }

    public boolean isLandscape() {
        // Square images and unknown 0x0 sizes are not landscape.
        return original_width > original_height;
    }

    public String getSmallestUrl() {
        return firstOf(smallURL, mediumURL, largeURL);
    }

    public String getLargestUrl() {
        return firstOf(largeURL, mediumURL, smallURL);
    }

    /**
     * The smallest URL whose size covers a view of the given size, else the largest there is.
     */
    public String getBestFitUrl(int width, int height) {
        // Only the longer side counts: 200x400 needs 400 and so the medium URL.
        int size = Math.max(width, height);
        // A missing size falls through: for 640x300 the size is 640, giving medium if set, else
        // large, then small.
        if (size <= SMALL_SIZE && !isEmpty(smallURL)) {
            return smallURL;
        }
        if (size <= MEDIUM_SIZE && !isEmpty(mediumURL)) {
            return mediumURL;
        }
        return getLargestUrl();
    }

    /**
     * The focus point, or null when the server gave none.
     */
    public PointF getFocus() {
        // A focus array with fewer than two values is ignored rather than read past its end.
        return focus == null || focus.length < 2 ? null : new PointF(focus[0], focus[1]);
    }

    /**
     * The dominant colours as colour ints; empty when there are none.
     */
    public int[] getDominantColors() {
        if (dominant_colors == null) {
            // A new empty array, so callers need no null check.
            return new int[0];
        }
        int[] colors = new int[dominant_colors.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = ColorParser.parseColor(dominant_colors[i]);
        }
        return colors;
    }

    /**
     * The sizes and URLs, one per line, for the debug overlay.
     */
    public String getDebugString() {
        return "O: " + original_width + "x" + original_height
                + "\nS: " + smallURL
                + "\nM: " + mediumURL
                + "\nL: " + largeURL;
    }

    private static boolean isEmpty(String url) {
        // An empty string counts as no URL, the same as null.
        return url == null || url.length() == 0;
    }

    private static String firstOf(String... urls) {
        for (String url : urls) {
            if (!isEmpty(url)) {
                return url;
            }
        }
        return null;
    }
}
