/*
 * Handles a loaded list of items: a non-empty list goes straight to processNewItems, while an
 * empty list starts a section fetch whose callback reports the loading page as empty.
 */
package flipboard.gui.section;

import java.util.List;

import rx.functions.Action1;

final class SectionFragment$7 implements Action1 {
    final SectionFragment fragment;

    SectionFragment$7(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void call(Object loaded) {

        // The emitted value must be a List, or the cast throws ClassCastException.
        List list = (List) loaded;
        if(!list.isEmpty()) {
            fragment.processNewItems(list, true);
        } else {

            SectionFragment$7$1 callback = new SectionFragment$7$1(this);
            fragment.section.fetch(false, callback, null);

        }

    }
}
