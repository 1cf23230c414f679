package flipboard.gui.hints;

/**
 * Removes the hint once its pulse has faded away.
 */
final class PulseHintView$3 implements Runnable {
    final PulseHintView hintView;

    PulseHintView$3(PulseHintView hintView) {
        this.hintView = hintView;
    }

    @Override
    public final void run() {
        hintView.removeHint();
    }
}
