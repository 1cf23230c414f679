/*
 * Removes from the captured list every element equal to one in the emitted value. The emitted
 * value must be a List.
 */
package flipboard.gui.section;

import java.util.List;

import rx.functions.Action1;

final class SectionFragment$24 implements Action1<Object> {
    final SectionFragment fragment;
    final List list;

    SectionFragment$24(SectionFragment sectionFragment, List items) {
        this.fragment = sectionFragment;
        this.list = items;
    }

    @Override
    public final void call(Object o) {
        list.removeAll((List) o);
    }

}
