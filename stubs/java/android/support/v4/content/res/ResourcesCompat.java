// Stand-in for the Android support library (android.support.v4.content.res.ResourcesCompat),
// handing on to Resources.getDrawable.
package android.support.v4.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Loads drawables from resources without a theme.
 */
public final class ResourcesCompat {
    private ResourcesCompat() {
    }

    public static Drawable getDrawable(Resources res, int id) {
        return res.getDrawable(id, null);
    }
}
