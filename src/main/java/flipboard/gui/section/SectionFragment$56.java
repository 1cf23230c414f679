/*
 * Dismisses the fragment's fetch progress indicator.
 */
package flipboard.gui.section;

final class SectionFragment$56 implements Runnable {
    final SectionFragment fragment;

    SectionFragment$56(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void run() {
        this.fragment.dismissFetchProgress();
    }
}
