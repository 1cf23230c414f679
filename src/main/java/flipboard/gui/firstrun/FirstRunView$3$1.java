package flipboard.gui.firstrun;

/**
 * Runs on the main thread after the app's config loaded: the cover shows its terms, whose links
 * come from the config.
 */
final class FirstRunView$3$1 implements Runnable {
    final FirstRunView$3 outer;

    FirstRunView$3$1(FirstRunView$3 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.view.showTerms();
    }
}
