package flipboard.gui.section;

final class SectionFragment$31 implements rx.b.e {
    final /* synthetic */ SectionFragment fragment;

    SectionFragment$31(SectionFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Supplies the section's current items when subscribed.
     */
    public final Object call() {
        return this.fragment.section.getItems();
    }
}
