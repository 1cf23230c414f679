package flipboard.gui.hints;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Once the pulse has faded in it keeps beating, growing and shrinking about its centre, until the
 * hint goes.
 */
final class PulseHintView$1$1 implements Runnable {
    final PulseHintView$1 outer;

    PulseHintView$1$1(PulseHintView$1 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        PulseHintView hintView = outer.hintView;
        if (hintView.removed || hintView.dismissed) {
            return;
        }
        ScaleAnimation beat = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        beat.setDuration(700);
        beat.setRepeatMode(Animation.REVERSE);
        beat.setRepeatCount(Animation.INFINITE);
        hintView.pulseView.startAnimation(beat);
    }
}
