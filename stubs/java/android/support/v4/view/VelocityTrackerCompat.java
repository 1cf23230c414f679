// Stand-in for the Android support library (android.support.v4.view.VelocityTrackerCompat),
// handing on to VelocityTracker.
package android.support.v4.view;

import android.view.VelocityTracker;

/**
 * Reads a pointer's velocity from a VelocityTracker.
 */
public final class VelocityTrackerCompat {
    private VelocityTrackerCompat() {
    }

    public static float getYVelocity(VelocityTracker tracker, int pointerId) {
        return tracker.getYVelocity(pointerId);
    }
}
