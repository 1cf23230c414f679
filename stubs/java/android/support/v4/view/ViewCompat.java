// Stand-in for the Android support library (android.support.v4.view.ViewCompat).
package android.support.v4.view;

import android.view.View;

/**
 * View helpers.
 */
public final class ViewCompat {
    private ViewCompat() {
    }

    public static ViewPropertyAnimatorCompat animate(View view) {
        return new ViewPropertyAnimatorCompat(view);
    }
}
