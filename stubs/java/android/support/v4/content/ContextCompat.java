// Stand-in for the Android support library (android.support.v4.content.ContextCompat), handing on
// to Context.getColor and Context.getDrawable.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Reads colours and drawables of the context's theme.
 */
public final class ContextCompat {
    private ContextCompat() {
    }

    /**
     * Lacks the support library's older-API fallbacks.
     */
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
