/*
 * Gives the download listener's ad to fragment.onAdReceived, posted on the UI thread.
 */
package flipboard.gui.section;

final class SectionFragment$51$1 implements Runnable {
    final SectionFragment$51 listener;

    SectionFragment$51$1(SectionFragment$51 listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.fragment.onAdReceived(this.listener.ad);
    }
}
