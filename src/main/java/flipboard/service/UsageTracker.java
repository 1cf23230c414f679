package flipboard.service;

import android.os.SystemClock;

import flipboard.analytics.UsageReporter;
import flipboard.model.ConfigHints;
import flipboard.toolbox.usage.UsageEvent;

/**
 * Reports small steps of how the app is used: named taps and views, the time a named piece of work
 * took (between {@link #start} and {@link #stop}, one at a time), entering a section and how a hint
 * went away.
 */
public final class UsageTracker {
    public static final UsageTracker instance = new UsageTracker();

    /**
     * One timing at a time: timedName is null when none runs, and both fields are guarded by this.
     */
    private String timedName;
    private long timedStart;

    private UsageTracker() {
    }

    /**
     * Reports a named step, such as a tap on a button.
     */
    public void logEvent(String name) {
        UsageEvent.create(UsageEvent.EventAction.tap, UsageEvent.EventCategory.general)
                .set(UsageEvent.CommonEventData.type, name).submit();
    }

    /**
     * Starts timing the named work, replacing any timing not yet stopped.
     */
    public synchronized void start(String name) {
        timedName = name;
        // elapsedRealtime is not thrown off by the user changing the wall clock, and it keeps
        // counting in deep sleep.
        timedStart = SystemClock.elapsedRealtime();
    }

    /**
     * Stops the running timing and reports its duration as a performance sample; does nothing
     * when none runs.
     */
    public void stop() {
        String name;
        long duration;
        // The name and duration are taken and the timing cleared under the lock, so a second stop
        // reports nothing; the report itself goes out after the lock is released.
        synchronized (this) {
            if (timedName == null) {
                return;
            }
            name = timedName;
            duration = SystemClock.elapsedRealtime() - timedStart;
            timedName = null;
        }
        // The duration is in milliseconds: started at 10 000 and stopped at 10 350 gives 350.
        UsageReporter.logPerformance(UsageEvent.EventAction.display, name, null, null, null, null, null, duration);
    }

    public void onSectionEntered() {
        logEvent("sectionEntered");
    }

    /**
     * Reports a hint that went away: which one, how long it showed and whether its text was seen.
     */
    public void onHintDismissed(ConfigHints.Hint hint, boolean textVisible, HintTracker tracker) {
        UsageEvent event = UsageEvent.create(UsageEvent.EventAction.hint, UsageEvent.EventCategory.general)
                .set(UsageEvent.CommonEventData.type, hint.id)
                .set(UsageEvent.CommonEventData.success, textVisible ? 1 : 0);
        // Without a tracker the event goes out with no time spent.
        if (tracker != null) {
            event.set(UsageEvent.CommonEventData.time_spent, tracker.getTimeShown());
        }
        event.submit();
    }
}
