package flipboard.service;

import android.os.SystemClock;

import flipboard.model.ConfigHints;

/**
 * Follows one hint while it is on screen: which hint it is and since when it shows, so its
 * dismissal can be reported with the time it was shown.
 */
public class HintTracker {
    public final ConfigHints.Hint hint;
    public final long shownAt;

    public HintTracker(ConfigHints.Hint hint) {
        this.hint = hint;
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so the
        // shown time stays right if the clock is changed.
        this.shownAt = SystemClock.elapsedRealtime();
    }

    /**
     * Milliseconds since the hint was shown.
     */
    public long getTimeShown() {
        return SystemClock.elapsedRealtime() - shownAt;
    }
}
