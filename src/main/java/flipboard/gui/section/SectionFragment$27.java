/*
 * Maps a Pair to its first value, cast to Group. A first value of another type throws
 * ClassCastException.
 */
package flipboard.gui.section;

import android.util.Pair;

import rx.functions.Func1;

final class SectionFragment$27 implements Func1<Object, Object> {
    final SectionFragment fragment;

    SectionFragment$27(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final Object call(Object o) {
        return (Group) ((Pair) o).first;
    }

}
