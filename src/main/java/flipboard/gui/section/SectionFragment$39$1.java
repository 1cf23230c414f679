package flipboard.gui.section;

import flipboard.activities.FeedActivity;

final class SectionFragment$39$1 implements Runnable {
    final SectionFragment$39 parent;

    SectionFragment$39$1(SectionFragment$39 parent) {
        this.parent = parent;
    }

    /**
     * Cast is safe only because the posting code checked for FeedActivity first; a fragment
     * detached since then has no activity and selects nothing.
     */
    public final void run() {
        if (this.parent.fragment.getActivity() != null) {
            ((FeedActivity) this.parent.fragment.getActivity()).selectSection(this.parent.fragment.section.descriptor.remoteid);
        }
    }
}
