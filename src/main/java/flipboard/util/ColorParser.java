package flipboard.util;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import flipboard.app.FlipboardApplication;

/**
 * Colours from the server's hex strings, and tinting. A string of eight hex digits is ARGB, of six
 * an opaque RGB; any other number of digits is taken as the value itself (so "0" is transparent).
 * A leading '#' is allowed; a missing or malformed string gives 0.
 */
public final class ColorParser {
    private ColorParser() {
    }

    public static int parseColor(String color) {
        if (color == null) {
            return 0;
        }
        String hex = color.startsWith("#") ? color.substring(1) : color;
        try {
            // Parsed as long: eight digits such as "ff000000" (4278190080) overflow int.
            long value = Long.parseLong(hex, 16);
            // Six digits get full alpha, e.g. "336699" to 0xff336699; other lengths keep the low
            // 32 bits.
            return hex.length() == 6 ? (int) (0xff000000L | value) : (int) value;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Tints the drawable in place with the colour and returns it.
     */
    public static Drawable tint(Drawable drawable, int color) {
        // SRC_IN keeps the drawable's shape and alpha and fills it with the colour.
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        return drawable;
    }

    /**
     * A filter that paints in the colour of the given colour resource.
     */
    public static ColorFilter getColorFilter(int colorResId) {
        return new PorterDuffColorFilter(FlipboardApplication.instance.getResources().getColor(colorResId), PorterDuff.Mode.SRC_IN);
    }
}
