/*
 * Builds a pulse hint by hand with the ids its own lookup uses, then calls onFinishInflate so the
 * hint binds its pulse and text views. It then fills in the fields the hint reads: click target,
 * config hint, callback and tracker. The tests run ShowStep directly instead of waiting for it to
 * be posted. They send synthetic taps to the hint and advance the main looper, so that the hint
 * can take itself away. Button clicks are counted in a field, which JUnit's fresh instance per
 * test resets to zero.
 */
package flipboard.gui.hints;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLStaticTextView;
import flipboard.model.ConfigHints;
import flipboard.service.HintTracker;
import flipboard.service.UsageTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A pulse hint over a button: a tap on the pulse goes on to the button and closes the hint; a
 * modal hint stays until its pulse or text is tapped; a touch before it has shown removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PulseHintViewTest {
    private FlipboardActivity activity;
    private final AtomicInteger targetClicks = new AtomicInteger();

    /** A hint over a button near the top left of the screen, in the form its views are looked up. */
    private PulseHintView hintOverButton(boolean modal) {
        // Each call builds a new activity, so every test starts with a screen of its own.
        activity = Robolectric.buildActivity(FlipboardActivity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        Button target = new Button(activity);
        target.setOnClickListener(v -> targetClicks.incrementAndGet());
        // A 100×60 button at (20, 40), so its centre is (70, 70).
        FrameLayout.LayoutParams at = new FrameLayout.LayoutParams(100, 60);
        at.leftMargin = 20;
        at.topMargin = 40;
        content.addView(target, at);
        activity.setContentView(content);

        PulseHintView hint = new PulseHintView(activity, null);
        View pulse = new View(activity);
        pulse.setId(R.id.pulse_hint_pulse);
        pulse.setBackgroundResource(R.drawable.hint_circle_blurred);
        // The pulse and texts start INVISIBLE. Only ShowStep turns them visible, which the last
        // test relies on.
        pulse.setVisibility(View.INVISIBLE);
        hint.addView(pulse, new ViewGroup.LayoutParams(50, 50));
        LinearLayout texts = new LinearLayout(activity);
        texts.setId(R.id.pulse_hint_texts);
        texts.setVisibility(View.INVISIBLE);
        FLStaticTextView title = new FLStaticTextView(activity);
        title.setId(R.id.pulse_hint_title);
        texts.addView(title);
        FLStaticTextView subtitle = new FLStaticTextView(activity);
        subtitle.setId(R.id.pulse_hint_subtitle);
        texts.addView(subtitle);
        hint.addView(texts, new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Called by hand because the children were added in code rather than inflated; it binds
        // them through these ids.
        hint.onFinishInflate();

        hint.clickTarget = target;
        hint.hint = new ConfigHints.Hint();
        hint.hint.id = "test_hint";
        hint.hint.modal = modal;
        hint.hint.pulseOpacity = 0.5f;
        hint.hintCallback = UsageTracker.instance;
        hint.hintTracker = new HintTracker(hint.hint);
        // The hint fills the same content frame that holds the button, so its coordinates and the
        // button's share one origin.
        activity.addContentView(hint, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shadowOf(Looper.getMainLooper()).idle();
        return hint;
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart at the same point, with no move in between, so the gesture reads
        // as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void centre(View view, float[] out) {
        // Uses the view's bounds in its parent, which for the hint's children are the hint's own
        // coordinates.
        out[0] = (view.getLeft() + view.getRight()) / 2f;
        out[1] = (view.getTop() + view.getBottom()) / 2f;
    }

    @Test
    public void tapOnThePulseGoesOnToTheTargetAndClosesTheHint() {
        PulseHintView hint = hintOverButton(false);
        // Runs the show step at once on the test thread.
        new PulseHintView.ShowStep(hint).run();
        assertEquals(View.VISIBLE, hint.pulseView.getVisibility());
        assertEquals(View.VISIBLE, hint.textContainer.getVisibility());
        // The pulse sits on the button's centre, the text box below it on the left.
        float[] pulse = new float[2];
        centre(hint.pulseView, pulse);
        // 20 + 50: the button's left margin plus half its width, within 1 px.
        assertEquals(20 + 50, pulse[0], 1f);
        assertEquals(0, hint.textContainer.getLeft());
        assertTrue(hint.textContainer.getTop() >= pulse[1]);

        // The pulse centre is also the button's centre, which is where the click goes on.
        tap(hint, pulse[0], pulse[1]);
        assertEquals(1, targetClicks.get());
        // Still attached right after the tap; it is removed only once 300 ms have run.
        assertNotNull(hint.getParent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(hint.getParent());
    }

    @Test
    public void modalHintStaysUntilItsTextIsTapped() {
        PulseHintView hint = hintOverButton(true);
        new PulseHintView.ShowStep(hint).run();
        // A point 5 px in from the bottom-right corner, far from both the pulse and the text.
        tap(hint, hint.getWidth() - 5, hint.getHeight() - 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNotNull(hint.getParent());

        float[] text = new float[2];
        centre(hint.textContainer, text);
        tap(hint, text[0], text[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(hint.getParent());
        // Closing the modal hint through its text never clicks the button.
        assertEquals(0, targetClicks.get());
    }

    @Test
    public void touchBeforeTheHintShowsRemovesIt() {
        PulseHintView hint = hintOverButton(false);
        // Tapped before ShowStep has run; removal needs no looper idle.
        tap(hint, 5, 5);
        assertNull(hint.getParent());
        // The show step that was still due shows nothing.
        new PulseHintView.ShowStep(hint).run();
        assertEquals(View.INVISIBLE, hint.textContainer.getVisibility());
    }
}
