/*
 * Full-screen overlay that puts a pulsing circle over a click target and a text box beside it. The
 * caller sets clickTarget, hint, hintCallback and hintTracker before measuring, since measuring,
 * layout, touch handling and removal all read them. Measure and layout centre the pulse on the
 * target's padded content, then pin the text box to the left or right edge, below or above the
 * pulse. Until ShowStep runs, any touch removes the hint at once; after that, an up-touch decides
 * between a tap and a dismissal, and animateOut plays the fade before removeHint detaches the view
 * and reports to hintCallback.
 */
package flipboard.gui.hints;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLStaticTextView;
import flipboard.model.ConfigHints;
import flipboard.model.ConfigHints.Hint;
import flipboard.service.FlipboardManager;
import flipboard.service.HintTracker;
import flipboard.service.UsageTracker;
import flipboard.toolbox.ViewUtils;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent.CommonEventData;
import flipboard.toolbox.usage.UsageEvent.EventAction;
import flipboard.toolbox.usage.UsageEvent.EventCategory;
import flipboard.util.FlipboardUtil;

public class PulseHintView extends ViewGroup {
    /**
     * The target's location, size and padding place the pulse, and a tap on the pulse is passed on
     * to it.
     */
    public View clickTarget;
    public final float density;
    public ConfigHints.Hint hint;
    public UsageTracker hintCallback;
    public HintTracker hintTracker;
    public View pulseView;
    public FLStaticTextView subtitleView;
    public FLStaticTextView titleView;
    View textContainer;
    final FlipboardActivity activity;
    /**
     * Stays true until ShowStep runs; while it is true, any touch removes the hint with no
     * animation or usage event.
     */
    boolean animateOnShow = true;
    /**
     * Gap between the pulse's centre and the text box.
     */
    public int arrowGap;
    /**
     * Set once the exit starts. It stops further touch handling and keeps PulseBeat from starting.
     */
    boolean dismissed;
    boolean leftAligned = true;
    /**
     * Set by removeHint; ShowStep and PulseBeat check it so they do nothing once the hint is gone.
     */
    boolean removed;

    public PulseHintView(Context context, AttributeSet attrs) {
        super(context);
        // The context must be a FlipboardActivity, or this cast throws.
        this.activity = (FlipboardActivity) context;
        this.density = getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.pulseView = findViewById(R.id.pulse_hint_pulse);
        this.textContainer = findViewById(R.id.pulse_hint_texts);
        this.titleView = (FLStaticTextView) this.textContainer.findViewById(R.id.pulse_hint_title);
        this.subtitleView = (FLStaticTextView) this.textContainer.findViewById(R.id.pulse_hint_subtitle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(parentWidth, parentHeight);
        measureChild(this.pulseView, widthMeasureSpec, heightMeasureSpec);
        int[] location = ViewUtils.getLocation(this.clickTarget);
        int clickTargetWidth = this.clickTarget.getMeasuredWidth();
        int clickTargetPaddingLeft = this.clickTarget.getPaddingLeft();
        int clickTargetPaddingRight = this.clickTarget.getPaddingRight();
        clickTargetWidth = (clickTargetWidth - clickTargetPaddingLeft) - clickTargetPaddingRight;
        // The hint box sits on the side of the screen where the pulse is centered
        this.leftAligned = location[0] + clickTargetPaddingLeft + clickTargetWidth / 2 - this.pulseView.getMeasuredWidth() / 2 < parentWidth / 2;
        // Target at x 900, 120 wide with no padding, a 200-wide pulse and a 1080-wide parent: 900
        // + 60 − 100 = 860, which is not below 540, so the right-hand box is used.
        this.textContainer.setBackgroundResource(this.leftAligned ? R.drawable.hint_box_left : R.drawable.hint_box_right);
        setMeasuredDimension(parentWidth, parentHeight);
        measureChild(this.pulseView, widthMeasureSpec, heightMeasureSpec);
        // The text box is measured to exactly its layout width, so that width must be a size in
        // pixels.
        measureChild(this.textContainer, MeasureSpec.makeMeasureSpec(this.textContainer.getLayoutParams().width, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int[] location = ViewUtils.getLocation(this.clickTarget);
        int clickTargetWidth = this.clickTarget.getMeasuredWidth();
        int clickTargetPaddingLeft = this.clickTarget.getPaddingLeft();
        int clickTargetPaddingRight = this.clickTarget.getPaddingRight();
        clickTargetWidth -= clickTargetPaddingLeft + clickTargetPaddingRight;
        // From here the padding variables are reused for vertical values, and
        // clickTargetPaddingTop ends as the target's content height: measured height 100 with top
        // and bottom padding of 10 gives 80.
        clickTargetPaddingLeft = this.clickTarget.getMeasuredHeight();
        clickTargetPaddingRight = this.clickTarget.getPaddingTop();
        int clickTargetPaddingTop = this.clickTarget.getPaddingBottom();
        clickTargetPaddingTop = (clickTargetPaddingLeft - clickTargetPaddingRight) - clickTargetPaddingTop;
        int pulseLeft = (location[0] + this.clickTarget.getPaddingLeft()) + (clickTargetWidth / 2);
        pulseLeft -= this.pulseView.getMeasuredWidth() / 2;
        // The pulse is centred on the content box: y + paddingTop + 40 − pulse height / 2 in the
        // example above.
        int pulseTop = ((location[1] + this.clickTarget.getPaddingTop()) + (clickTargetPaddingTop / 2)) - (this.pulseView.getMeasuredHeight() / 2);
        this.pulseView.layout(pulseLeft, pulseTop, this.pulseView.getMeasuredWidth() + pulseLeft, this.pulseView.getMeasuredHeight() + pulseTop);
        // Recomputed from the pulse's actual left edge, by the same rule as in onMeasure.
        this.leftAligned = pulseLeft < width / 2;
        // pulseLeft is reused as the text box's left edge, which is either flush left or flush
        // right.
        pulseLeft = this.leftAligned ? 0 : width - this.textContainer.getMeasuredWidth();
        // With the pulse in the upper half, the box starts arrowGap below the pulse's centre: a
        // pulse top of 300, pulse height of 200 and gap of 20 give 420. Otherwise the box ends
        // arrowGap above that centre.
        if (pulseTop < height / 2) {
            pulseTop = (pulseTop + (this.pulseView.getMeasuredHeight() / 2)) + this.arrowGap;
        } else {
            pulseTop = ((pulseTop - this.arrowGap) - this.textContainer.getMeasuredHeight()) + (this.pulseView.getMeasuredHeight() / 2);
        }
        this.textContainer.layout(pulseLeft, pulseTop, this.textContainer.getMeasuredWidth() + pulseLeft, this.textContainer.getMeasuredHeight() + pulseTop);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        // Asks ancestors not to intercept, so this overlay receives the whole gesture.
        requestDisallowInterceptTouchEvent(true);
        if (!this.dismissed) {
            if (this.animateOnShow) {
                removeHint();
            } else {
                // Tap or dismiss is decided when the touch goes up.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    boolean inPulse = isTouchInside(this.pulseView, event);
                    boolean inText = isTouchInside(this.textContainer, event);
                    if (inPulse || inText) {
                        handled = true;
                    }
                    // A modal hint ignores an up-touch outside the pulse and the text. A non-modal
                    // hint closes on any up-touch, which is logged as hint_tap only when it lands
                    // in the pulse.
                    if (!this.hint.modal || handled) {
                        this.dismissed = true;
                        animateOut();
                        UsageEvent.create(inPulse ? UsageEvent.EventAction.hint_tap : UsageEvent.EventAction.hint_dismiss, UsageEvent.EventCategory.general).set(UsageEvent.CommonEventData.type, this.hint.id).submit();
                    }
                    if (inPulse) {
                        // The click is passed on after the exit has started, so the target reacts
                        // as if it had been tapped directly.
                        this.clickTarget.performClick();
                    }
                } else if (this.textContainer.getVisibility() == View.INVISIBLE) {
                    // A non-up touch while the text box is invisible removes the hint straight
                    // away.
                    removeHint();
                } else if (!this.hint.modal && !isTouchInside(this.pulseView, event)) {
                    // A non-modal touch outside the pulse starts the exit early, and animateOut
                    // sets dismissed so later events are ignored. The event is consumed only if it
                    // lands in the text box.
                    animateOut();
                    return isTouchInside(this.textContainer, event);
                }
                // All other events are consumed while the hint is showing.
                handled = true;
            }
        }
        return handled;
    }

    final void animateOut() {
        this.dismissed = true;
        // A visible pulse switches to a blurred circle and plays pulse_disappear, and the view is
        // removed once that animation's duration has passed. Without a visible pulse, the view is
        // removed at once.
        if (this.pulseView != null && this.pulseView.getVisibility() == View.VISIBLE) {
            this.pulseView.setBackgroundResource(R.drawable.hint_circle_blurred);
            // The alpha is the opacity times 255, truncated: an opacity of 0.5 gives 127.
            this.pulseView.getBackground().setAlpha((int) (255.0f * this.hint.pulseOpacity));
            Animation ani = AnimationUtils.loadAnimation(this.activity, R.anim.pulse_disappear);
            this.pulseView.startAnimation(ani);
            FlipboardManager.instance.postDelayed(ani.getDuration(), new HintRemover(this));
        } else {
            removeHint();
        }
    }

    final void removeHint() {
        this.removed = true;
        FlipboardManager flipboardManager = FlipboardManager.instance;
        // Removing a view has to happen on the main thread.
        FlipboardManager.checkMainThread("PulseHintView:dismiss");
        ViewGroup parent = (ViewGroup) getParent();
        // A null parent means the view is already detached. The callback is then skipped, so it
        // reports at most once for each time the view is attached.
        if (parent != null) {
            clearAnimation();
            parent.removeView(this);
            // Tells the callback whether the text box had been shown.
            boolean textsVisible = this.textContainer != null && this.textContainer.getVisibility() == View.VISIBLE;
            this.hintCallback.onHintDismissed(this.hint, textsVisible, this.hintTracker);
            this.hintTracker = null;
        }
    }

    private static boolean isTouchInside(View view, MotionEvent event) {
        // The comparisons are strict, so a touch exactly on an edge counts as outside. Event
        // coordinates are in this view's space, the same space the children are laid out in.
        return event.getX() > ((float) view.getLeft()) && event.getX() < ((float) view.getRight()) && event.getY() > ((float) view.getTop()) && event.getY() < ((float) view.getBottom());
    }

    public static final class ShowStep implements Runnable {
        final PulseHintView hintView;

        public ShowStep(PulseHintView hintView) {
            this.hintView = hintView;
        }

        @Override
        public final void run() {
            // Does nothing if the hint was removed before this step ran.
            if (!this.hintView.removed) {
                boolean inFromStart;
                // From here on, touches go through the tap-or-dismiss branch.
                this.hintView.animateOnShow = false;
                if (!this.hintView.hint.hidePulse) {
                    AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                    fadeIn.setDuration(550);
                    fadeIn.setFillBefore(true);
                    this.hintView.pulseView.startAnimation(fadeIn);
                    // The beat starts after the 550 ms fade-in.
                    FlipboardManager.instance.postDelayed(fadeIn.getDuration(), new PulseBeat(this));
                    this.hintView.pulseView.setVisibility(View.VISIBLE);
                    // For example, a pulse opacity of 0.8 gives an alpha of 204.
                    this.hintView.pulseView.getBackground().setAlpha((int) (this.hintView.hint.pulseOpacity * 255.0f));
                }
                // In right-to-left layouts the start side is on the right, so a left-aligned box
                // slides in from the end.
                if (FlipboardUtil.isRtl()) {
                    inFromStart = !this.hintView.leftAligned;
                } else {
                    inFromStart = this.hintView.leftAligned;
                }
                Animation anim;
                if (inFromStart) {
                    anim = AnimationUtils.loadAnimation(this.hintView.activity, R.anim.slide_in_from_start);
                } else {
                    anim = AnimationUtils.loadAnimation(this.hintView.activity, R.anim.slide_in_from_end);
                }
                anim.setDuration(550);
                anim.setFillBefore(true);
                this.hintView.textContainer.startAnimation(anim);
                this.hintView.textContainer.setVisibility(View.VISIBLE);
                // A modal hint always dims the screen with the fixed translucent black. Otherwise
                // a backgroundOpacity of 0.4 gives black at alpha 102, and 0 leaves no background.
                if (this.hintView.hint.modal) {
                    this.hintView.setBackgroundColor(this.hintView.getResources().getColor(R.color.translucent_black_60));
                } else if (this.hintView.hint.backgroundOpacity > 0.0f) {
                    this.hintView.setBackgroundColor(Color.argb((int) (this.hintView.hint.backgroundOpacity * 255.0f), 0, 0, 0));
                }
            }
        }

        /**
         * Once the pulse has faded in it keeps beating, growing and shrinking about its centre, until the
         * hint goes.
         */
        static final class PulseBeat implements Runnable {
            final ShowStep outer;

            PulseBeat(ShowStep outer) {
                this.outer = outer;
            }

            @Override
            public final void run() {
                PulseHintView hintView = outer.hintView;
                // The hint may have been removed or dismissed during the fade-in; in that case the
                // beat never starts.
                if (hintView.removed || hintView.dismissed) {
                    return;
                }
                // Scales from 1 to 1.2 about the centre and back, reversing without end, so one
                // full grow and shrink takes 1400 ms. It stops when animateOut starts another
                // animation or the view is removed.
                ScaleAnimation beat = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                beat.setDuration(700);
                beat.setRepeatMode(Animation.REVERSE);
                beat.setRepeatCount(Animation.INFINITE);
                hintView.pulseView.startAnimation(beat);
            }
        }
    }

    /**
     * Removes the hint once its pulse has faded away.
     */
    static final class HintRemover implements Runnable {
        final PulseHintView hintView;

        HintRemover(PulseHintView hintView) {
            this.hintView = hintView;
        }

        @Override
        public final void run() {
            hintView.removeHint();
        }
    }
}
