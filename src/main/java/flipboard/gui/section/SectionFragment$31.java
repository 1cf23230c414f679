/*
 * Rx mapping step that ignores its input and yields the fragment's section items from getItems().
 */
package flipboard.gui.section;

final class SectionFragment$31 implements rx.functions.Func1 {
    final SectionFragment fragment;

    SectionFragment$31(SectionFragment fragment) {
        this.fragment = fragment;
    }

    public final Object call(Object ignored) {
        return this.fragment.section.getItems();
    }
}
