package flipboard.gui.section;

/**
 * Shows the section cover again, where the section has one; it is posted to the UI thread when
 * contributors change.
 */
final class SectionFragment$2 implements Runnable {
    final SectionFragment fragment;

    SectionFragment$2(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void run() {
        if (fragment.section.hasSectionCover()) {
            fragment.showSectionCover();
        }
    }

}
