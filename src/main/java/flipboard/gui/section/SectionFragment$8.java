/*
 * Supplier that reads the fragment's section only when call runs and returns that section's
 * sidebar-group source.
 */
package flipboard.gui.section;

import rx.functions.Func0;

final class SectionFragment$8 implements Func0 {
    final SectionFragment fragment;

    SectionFragment$8(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object call() {
        return fragment.section.getSidebarGroups();
    }
}
