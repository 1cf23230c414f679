/*
 * Clears the scrubber's loading state and, for sections whose descriptor service equals "nytimes",
 * also hides the scrubber labels; a null service skips the hiding.
 */
package flipboard.gui.section;

final class SectionFragment$34 implements Runnable {
    final SectionFragment fragment;

    SectionFragment$34(SectionFragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        this.fragment.scrubber.setLoading(false);
        if (this.fragment.section.descriptor.service != null && this.fragment.section.descriptor.service.equals("nytimes")) {
            this.fragment.scrubber.hideLabels();
        }
    }
}
