package flipboard.util;

import android.os.Process;
import android.os.SystemClock;

import flipboard.toolbox.usage.UsageEvent;

/**
 * Measures how long the app took from the start of its process to showing its first item; the
 * time is reported once per process, as a performance event.
 */
public final class PerfTracker {
    private static final Log log = Log.getLog("perf");
    /**
     * Read and set only inside the synchronized stop, under the class lock.
     */
    private static boolean stopped;

    private PerfTracker() {
    }

    /**
     * Ends the measure at the first call; later calls do nothing.
     */
    public static synchronized void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        // Both times are elapsed realtime, so time asleep counts and changes to the wall clock do
        // not.
        long millis = SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime();
        log.info("first item shown %d ms after start", millis);
        UsageEvent.create(UsageEvent.EventAction.display, UsageEvent.EventCategory.performance)
                .set(UsageEvent.CommonEventData.type, "first_item")
                .set(UsageEvent.CommonEventData.time_spent, millis)
                .submit();
    }
}
