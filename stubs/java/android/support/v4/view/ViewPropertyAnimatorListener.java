// Stand-in for the Android support library (android.support.v4.view.ViewPropertyAnimatorListener).
package android.support.v4.view;

import android.view.View;

/**
 * Told when a ViewPropertyAnimatorCompat animation of a view starts, ends or is cancelled.
 */
public interface ViewPropertyAnimatorListener {
    void onAnimationStart(View view);

    void onAnimationEnd(View view);

    void onAnimationCancel(View view);
}
