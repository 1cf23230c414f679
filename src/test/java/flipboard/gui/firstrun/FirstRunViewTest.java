/*
 * Starts the first-run picker the way a cold start does and finds the cover by climbing up from
 * its terms view. Swipes are built as synthetic touch streams, and the main looper is idled after
 * each one so that work posted by the gesture runs before any page is checked. The hint test
 * attaches an animation listener to the cover's first page and then advances the looper clock in
 * steps. It counts animation starts to time the nudge, and checks that a single touch down stops
 * the nudge.
 */
package flipboard.gui.firstrun;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import flipboard.activities.FirstLaunchTopicPickerActivity;
import flipboard.activities.LaunchActivity;
import flipboard.activities.LoginActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.service.FlipboardManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first-run cover as a new user meets it: the cover with its sign-in link, a swipe up on to
 * the topic picker, and the flip hint of the categories cover.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunViewTest {

    /**
     * The picker is built from the intent that LaunchActivity asked to start, so it gets whatever
     * extras the launch activity put on it.
     */
    private static FirstLaunchTopicPickerActivity firstRun() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        return Robolectric.buildActivity(FirstLaunchTopicPickerActivity.class, next).setup().get();
    }

    private static FirstRunView coverOf(FirstLaunchTopicPickerActivity activity) {
        // The loop has no stop other than finding a FirstRunView, so the terms view must sit
        // somewhere inside the cover.
        View view = activity.findViewById(R.id.first_run_terms);
        while (!(view instanceof FirstRunView)) {
            view = (View) view.getParent();
        }
        return (FirstRunView) view;
    }

    /** A finger moving from y0 to y1 across the middle of the view. */
    static void swipe(View view, float y0, float y1) {
        // Timing: down at t, five moves at t+10 through t+50, and up at t+60, all at the
        // horizontal centre.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 5; i++) {
            // Each move covers a fifth of the distance. For y0 = 0.8h and y1 = 0.1h, move 1 lands
            // at 0.66h, and move 5 lands exactly on y1 = 0.1h.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y1, 0));
        // Runs only the tasks already due on the main looper; the clock does not advance.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void coverFlipsOnToThePicker() {
        FirstLaunchTopicPickerActivity activity = firstRun();
        FirstRunView view = coverOf(activity);
        assertEquals(FirstRunView.PageType.cover, view.getCurrentPageType());
        TextView swipeOrSignIn = activity.findViewById(R.id.first_launch_cover_swipe_or_sign_in);
        assertEquals("Swipe up to start, or sign in", swipeOrSignIn.getText().toString());

        // Robolectric only records the login intent and does not launch it, so the same cover is
        // still in place for the swipe below.
        swipeOrSignIn.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // An upward drag over 70% of the cover's height, from 80% down to 10%.
        swipe(view, view.getHeight() * 0.8f, view.getHeight() * 0.1f);
        assertEquals(1, view.getCurrentViewIndex());
        assertEquals(FirstRunView.PageType.category_selector, view.getCurrentPageType());
        assertEquals(View.VISIBLE, view.getCurrentView().getVisibility());
        assertTrue(activity.findViewById(R.id.picker_topic_cloud).isShown());
        assertTrue(activity.findViewById(R.id.picker_search_bar).isShown());

        // Back down on the cover, which counts as one more view of it.
        swipe(view, view.getHeight() * 0.1f, view.getHeight() * 0.8f);
        assertEquals(FirstRunView.PageType.cover, view.getCurrentPageType());
        // Read with a default of 0, so the count must have been written as exactly 1 by the time
        // the return swipe ends.
        assertEquals(1, FlipboardManager.instance.prefs.getInt("app_view_count", 0));
    }

    /** Counts the moves the cover makes from now on. */
    private static AtomicInteger movesOf(FirstRunView view) {
        final AtomicInteger moves = new AtomicInteger();
        // The listener sits on the first page's property animator, so it counts starts only from
        // animations run on that page after this call.
        view.getViewAt(0).animate().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                moves.incrementAndGet();
            }
        });
        return moves;
    }

    @Test
    public void flipHintNudgesOnlyAnUntouchedCover() {
        // Set before the picker is built, so the cover it creates sees this flag.
        FlipboardApplication.instance.categoryFirstLaunch = true;
        FirstRunView untouched = coverOf(firstRun());
        AtomicInteger untouchedMoves = movesOf(untouched);
        // 500 ms in, nothing has moved yet, so the nudge is due later than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, untouchedMoves.get());
        // By 1500 ms both legs, out and back, have started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Towards the next page and back.
        assertEquals(2, untouchedMoves.get());
        // A translation back at 0 shows that the return leg has finished.
        assertEquals(0f, untouched.getViewAt(0).getTranslationY(), 0f);

        FirstRunView touched = coverOf(firstRun());
        AtomicInteger touchedMoves = movesOf(touched);
        long t = SystemClock.uptimeMillis();
        // A lone ACTION_DOWN with no matching up is enough to suppress the nudge.
        touched.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Waits the same 1500 ms after which the untouched cover had made both moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(0, touchedMoves.get());
    }
}
