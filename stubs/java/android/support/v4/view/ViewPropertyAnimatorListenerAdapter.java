// Stand-in for the Android support library
// (android.support.v4.view.ViewPropertyAnimatorListenerAdapter).
package android.support.v4.view;

import android.view.View;

/**
 * A ViewPropertyAnimatorListener that does nothing; subclasses override what they need.
 */
public class ViewPropertyAnimatorListenerAdapter implements ViewPropertyAnimatorListener {
    @Override
    public void onAnimationStart(View view) {
    }

    @Override
    public void onAnimationEnd(View view) {
    }

    @Override
    public void onAnimationCancel(View view) {
    }
}
