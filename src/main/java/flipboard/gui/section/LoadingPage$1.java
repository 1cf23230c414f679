package flipboard.gui.section;

/**
 * Puts the loading page into its loading state; run on the main thread when the page is shown.
 */
final class LoadingPage$1 implements Runnable {
    final LoadingPage page;

    LoadingPage$1(LoadingPage page) {
        this.page = page;
    }

    @Override
    public final void run() {
        page.showLoading();
    }
}
