/*
 * When a group carries a sidebar group, removes that sidebar group from the fragment's
 * sidebarGroups. Groups without one change nothing.
 */
package flipboard.gui.section;

import rx.functions.Action1;

final class SectionFragment$26 implements Action1<Object> {
    final SectionFragment fragment;

    SectionFragment$26(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void call(Object o) {
        Group group = (Group) o;
        if (group.sidebarGroup != null) {
            fragment.sidebarGroups.remove(group.sidebarGroup);
        }
    }

}
