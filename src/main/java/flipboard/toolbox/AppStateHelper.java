package flipboard.toolbox;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import flipboard.app.FlipboardApplication;

/**
 * Tells its observers when the app goes to the background: the moment its last started activity
 * stops (the argument is that activity). The one instance watches the application's activities
 * from the first {@link #getInstance()} on, so the application should ask for it at start.
 */
public final class AppStateHelper extends ObserverList<AppStateHelper, AppStateHelper.Message, Activity>
        implements Application.ActivityLifecycleCallbacks {
    public enum Message {
        BACKGROUNDED
    }

    private static AppStateHelper instance;
    /**
     * Counts activities started and not yet stopped; it changes only in lifecycle callbacks, which
     * run on the main thread.
     */
    private int startedActivities;

    public static synchronized AppStateHelper getInstance() {
        if (instance == null) {
            // Creating and registering happen under the class lock, so registration happens once;
            // activities started before this call are not counted.
            instance = new AppStateHelper();
            FlipboardApplication.instance.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped at zero, so a stop without a counted start (an activity started before
        // registration) cannot drive the count negative.
        startedActivities = Math.max(0, startedActivities - 1);
        // Moving from one activity to the next does not notify, because the next one starts before
        // the previous one stops.
        if (startedActivities == 0) {
            notifyObservers(Message.BACKGROUNDED, activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
