/*
 * Filters freshly loaded sidebar groups, appending to the fragment's sidebarGroups only those
 * whose page is not already represented by a group in the fragment's groups list. It then returns
 * a copy of the accumulated list, so later changes to sidebarGroups do not alter what was emitted.
 */
package flipboard.gui.section;

import flipboard.model.SidebarGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.functions.Func1;

final class SectionFragment$60$1 implements Func1 {

    final SectionFragment$60 outer;

    SectionFragment$60$1(SectionFragment$60 outer) {
        this.outer = outer;
    }

    @Override
    public final Object call(Object loaded) {
        List list = (List) loaded;
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            SidebarGroup loadedGroup = (SidebarGroup) iterator.next();
            boolean alreadyShown = false;
            // The inner loop stops at the first group whose sidebarGroup is on the same page;
            // groups with no sidebarGroup never match.
            for (int i = 0; i < outer.fragment.groups.size() && !alreadyShown; i++) {
                Group group = outer.fragment.groups.get(i);
                if (group.sidebarGroup != null && group.sidebarGroup.samePage(loadedGroup)) {
                    alreadyShown = true;
                }
            }

            if (!alreadyShown) {
                outer.fragment.sidebarGroups.add(loadedGroup);
            }
        }

        return new ArrayList(outer.fragment.sidebarGroups);
    }
}
