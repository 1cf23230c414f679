package flipboard.app.flipping;

/**
 * Ends a flip once its animation is done.
 */
final class FlipView$1 implements Runnable {
    final FlipView view;
    final FlipUtil$Direction direction;

    FlipView$1(FlipView view, FlipUtil$Direction direction) {
        this.view = view;
        this.direction = direction;
    }

    @Override
    public final void run() {
        view.onFlipEnded(direction);
    }
}
