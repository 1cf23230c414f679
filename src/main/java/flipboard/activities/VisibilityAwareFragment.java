package flipboard.activities;

import android.support.v4.app.Fragment;

import flipboard.util.Log;

/**
 * A {@link BaseFragment} that makes it easy to detect the visibility of the fragment.
 * This also supports fragments within fragments.
 *
 * Subclasses should prefer to override {@link #logPausing(boolean)} and {@link #logResuming(boolean)}.
 */
public abstract class VisibilityAwareFragment extends BaseFragment {

    private static final Log log = Log.getLog("pages");
    private final String className;
    /**
     * Starts true so a fragment that never receives a visibility hint still logs on resume and
     * pause.
     */
    private boolean userVisible = true;

    public VisibilityAwareFragment() {
        className = getClass().getSimpleName();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hint changes while paused are only recorded; onResume and onPause do the logging then,
        // so each transition is logged once. A hint that repeats the current value is no
        // transition.
        if (isResumed() && isVisibleToUser != userVisible) {
            if (isVisibleToUser) {
                logResuming(false);
            } else {
                logPausing(false);
            }
        }
        // Stored after the callbacks so they run against the old value.
        userVisible = isVisibleToUser;
    }

    @Override
    public void onResume() {
        super.onResume();

        // nested fragments: only visible when the parent is visible too
        Fragment parentFragment = getParentFragment();
        // A nested fragment counts as visible only when its own hint and its parent's hint are
        // both true.
        if (userVisible && (parentFragment == null || parentFragment.getUserVisibleHint())) {
            logResuming(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // nested fragments: only visible when the parent is visible too
        Fragment parentFragment = getParentFragment();
        // Same check as onResume so every logged resume has a matching logged pause.
        if (userVisible && (parentFragment == null || parentFragment.getUserVisibleHint())) {
            logPausing(true);
        }
    }

    /** Log {@code "> {className} , isResuming: {isResuming}"} */
    public void logResuming(boolean isResuming) {
        log.info("> %s , isResuming: %s", className, isResuming);
    }

    /** Log {@code "  {className} < , isPausing: {isPausing}"} */
    public void logPausing(boolean isPausing) {
        log.info("  %s < , isPausing: %s", className, isPausing);
    }
}
