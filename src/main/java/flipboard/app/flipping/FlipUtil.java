package flipboard.app.flipping;

import android.view.View;
import android.view.ViewGroup;

import flipboard.toolbox.Observer;
import flipboard.toolbox.ObserverList;
import flipboard.toolbox.lifecycle.LifecycleSubject;

/**
 * App-wide flip state. flipEvents carries the flip events of every FlipView. Flips and other page
 * animations bracket themselves with beginAnimation and endAnimation (main thread only); the
 * listeners hear flipStarted when the first one starts and flipsIdle when the last one ends.
 */
public final class FlipUtil {
    /**
     * Shared by all FlipViews. Each FlipView sends every flip event both here and on its own
     * flipEvents, so listeners here hear all of them.
     */
    public static final LifecycleSubject<FlipEvent, Message> flipEvents = new LifecycleSubject<>();
    private static final ObserverList<Object, FlippingMessages, Object> listeners = new ObserverList<>();
    /**
     * Number of flips and animations running across all FlipViews. It is only touched on the main
     * thread, so it has no locking.
     */
    private static int runningAnimations;

    private FlipUtil() {
    }

    public static void addListener(Observer listener) {
        listeners.addObserver(listener);
    }

    public static void removeListener(Observer listener) {
        listeners.removeObserver(listener);
    }

    public static void beginAnimation() {
        // Post-increment, so only the step from 0 to 1 sends flipStarted. Nested begins stay
        // silent.
        if (runningAnimations++ == 0) {
            listeners.notifyObservers(FlippingMessages.flipStarted, null);
        }
    }

    public static void endAnimation() {
        // An end without a matching begin is ignored, which keeps the count from going negative.
        // Only the step from 1 to 0 sends flipsIdle.
        if (runningAnimations > 0 && --runningAnimations == 0) {
            listeners.notifyObservers(FlippingMessages.flipsIdle, null);
        }
    }

    /**
     * Gives every FlipListener in the view's tree the flip state, e.g. so a view drawn off screen
     * loads its images first. A listener's own children are left to the listener.
     */
    public static void prepareForDrawing(View view, boolean visible, int offset) {
        if (view instanceof FlipListener) {
            ((FlipListener) view).onFlipStateChanged(visible, offset);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // A group that is not a listener passes the same visible and offset to every child, at
            // any depth.
            for (int i = 0; i < group.getChildCount(); i++) {
                prepareForDrawing(group.getChildAt(i), visible, offset);
            }
        }
    }

    /**
     * The way a flip goes: NEXT towards higher page indices, PREVIOUS towards lower ones.
     */
    public enum Direction {
        NEXT,
        PREVIOUS
    }

    /**
     * What FlipUtil tells its listeners: the first of a run of flips or animations started, or the
     * last one ended.
     */
    public enum FlippingMessages {
        flipStarted,
        flipsIdle
    }

    /**
     * The flip events of a FlipView, in the order a flip sends them: FLIP_WILL_COMPLETE once the
     * current index has moved to the new page, FLIP_FINISHED when its animation is done, FLIPS_IDLE
     * when no flip is running any more. A flip past the last page sends FLIP_NEXT_TO_LOAD_MORE.
     */
    public enum Message {
        FLIP_WILL_COMPLETE,
        FLIP_FINISHED,
        FLIPS_IDLE,
        FLIP_NEXT_TO_LOAD_MORE
    }
}
