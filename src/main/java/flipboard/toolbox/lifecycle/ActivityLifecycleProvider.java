/*
 * Supplies an activity's lifecycle events as an Observable for LifecycleTransformers.bindActivity.
 */
package flipboard.toolbox.lifecycle;

import com.trello.rxlifecycle.ActivityEvent;

import rx.Observable;

public interface ActivityLifecycleProvider {
    Observable<ActivityEvent> activityEvents();
}
