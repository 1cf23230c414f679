/*
 * Puts a fixed 80×40 anchor view at a chosen top margin as the activity's whole content, shows a
 * hint against it, and idles the main looper so layout has run before any positions are compared.
 * The placement test reuses one activity: it replaces the content with a high anchor at 20 px and
 * then a low one at 380 px. The dismiss test advances the looper clock so that the fade can run to
 * its end.
 */
package flipboard.gui.hints;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import flipboard.activities.FlipboardActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An education hint over the screen: its text, centred, goes below an anchor in the upper half of
 * the screen and above one in the lower half; dismissing fades it out and takes it away.
 */
@RunWith(RobolectricTestRunner.class)
public class EducationHintLayoutTest {

    private static View anchorAt(FlipboardActivity activity, int top) {
        FrameLayout content = new FrameLayout(activity);
        View anchor = new View(activity);
        FrameLayout.LayoutParams at = new FrameLayout.LayoutParams(80, 40);
        at.topMargin = top;
        content.addView(anchor, at);
        // Replaces any earlier content, so a second call leaves only the new anchor on screen.
        activity.setContentView(content);
        // Lets layout run, so the anchor's screen location and height are real by the time this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return anchor;
    }

    private static EducationHintLayout show(FlipboardActivity activity, View anchor, TextView text) {
        EducationHintLayout hint = new EducationHintLayout(activity);
        hint.show(activity, anchor, text);
        // The hint lays out its text only once the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        return hint;
    }

    @Test
    public void textGoesBesideTheAnchorOnTheRoomierSide() {
        FlipboardActivity activity = Robolectric.buildActivity(FlipboardActivity.class).setup().get();
        View high = anchorAt(activity, 20);
        TextView below = new TextView(activity);
        below.setText("Tap here to follow");
        EducationHintLayout hint = show(activity, high, below);
        int[] anchor = new int[2];
        high.getLocationOnScreen(anchor);
        // The text's top must be no higher than the anchor's bottom edge, as measured on screen.
        assertTrue(below.getTop() >= anchor[1] + high.getHeight());
        // Checks centring as equal left and right gaps, within 1 px. For example, a 480-wide hint
        // and a 200-wide text give a left of 140 and 480 − 340 = 140.
        assertEquals(hint.getWidth() - below.getRight(), below.getLeft(), 1);

        View low = anchorAt(activity, 380);
        TextView above = new TextView(activity);
        above.setText("Tap here to follow");
        show(activity, low, above);
        low.getLocationOnScreen(anchor);
        // Low anchor: the text's bottom must not go below the anchor's top.
        assertTrue(above.getBottom() <= anchor[1]);
    }

    @Test
    public void dismissFadesOutAndRemovesTheHint() {
        FlipboardActivity activity = Robolectric.buildActivity(FlipboardActivity.class).setup().get();
        TextView text = new TextView(activity);
        EducationHintLayout hint = show(activity, anchorAt(activity, 20), text);
        assertNotNull(hint.getParent());
        hint.dismiss();
        // The fade must both finish and detach the hint within 300 ms of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(hint.getParent());
        assertEquals(0f, hint.getAlpha(), 0f);
    }
}
