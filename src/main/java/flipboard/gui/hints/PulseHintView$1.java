package flipboard.gui.hints;

import android.graphics.Color;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.util.FlipboardUtil;

/**
 * Show step for the hint: fades the pulse in, slides the text in and sets the overlay's dim.
 */
public final class PulseHintView$1 implements Runnable {
    final PulseHintView hintView;

    public PulseHintView$1(PulseHintView hintView) {
        this.hintView = hintView;
    }

    @Override
    public final void run() {
        // The hint may have been removed before this ran; then nothing is shown.
        if (!this.hintView.removed) {
            boolean inFromStart;
            // Cleared first so touches now go through the normal tap and dismiss handling.
            this.hintView.animateOnShow = false;
            if (!this.hintView.hint.hidePulse) {
                AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                fadeIn.setDuration(550);
                fadeIn.setFillBefore(true);
                this.hintView.pulseView.startAnimation(fadeIn);
                FlipboardManager flipboardManager = FlipboardManager.instance;
                flipboardManager.postDelayed(fadeIn.getDuration(), new PulseHintView$1$1(this));
                this.hintView.pulseView.setVisibility(View.VISIBLE);
                // The background alpha is pulseOpacity times 255; 0.4 gives 102.
                this.hintView.pulseView.getBackground().setAlpha((int) (this.hintView.hint.pulseOpacity * 255.0f));
            }
            if (FlipboardUtil.isRtl()) {
                // In right-to-left layouts start is the right side, so the slide direction is
                // flipped.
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
            // Modal hints always use the fixed 60 percent black; other hints are dimmed only when
            // backgroundOpacity is above zero.
            if (this.hintView.hint.modal) {
                this.hintView.setBackgroundColor(this.hintView.getResources().getColor(R.color.translucent_black_60));
            } else if (this.hintView.hint.backgroundOpacity > 0.0f) {
                this.hintView.setBackgroundColor(Color.argb((int) (this.hintView.hint.backgroundOpacity * 255.0f), 0, 0, 0));
            }
        }
    }
}
