package flipboard.gui.section;

import android.util.Pair;

import flipboard.app.flipping.FlipPageFactory;
import flipboard.app.flipping.FlipPageHost;

import java.util.List;

import rx.functions.Action1;

/**
 * Adds groups and their page factories to the fragment and the flip view. When prepending, the
 * index counter carries over between calls of this instance.
 */
final class SectionFragment$28 implements Action1<Object> {
    final SectionFragment fragment;
    final boolean prepend;
    int index = 0;

    SectionFragment$28(SectionFragment sectionFragment, boolean prepend) {
        this.fragment = sectionFragment;
        this.prepend = prepend;
    }

    @Override
    public final void call(Object o) {
        List<Pair<Group, FlipPageFactory>> pairs = (List<Pair<Group, FlipPageFactory>>) o;
        FlipPageHost flipView = fragment.getFlipView();
        for (Pair<Group, FlipPageFactory> pair : pairs) {
            Group group = pair.first;
            if (flipView != null) {
                // Prepending inserts at successive indices; otherwise addPage(-1) appends at the
                // end.
                if (prepend) {
                    fragment.addGroupAt(index, group);
                    flipView.addPage(index, null, pair.second);
                } else {
                    fragment.addGroup(group);
                    flipView.addPage(-1, null, pair.second);
                }
                // When pages are inserted at or before the current page, the current page index
                // shifts along, as the flip view's does. For example, at current index 2, two
                // prepended pages move it to 4.
                if (prepend && index <= fragment.currentPageIndex) {
                    fragment.currentPageIndex++;
                }
                index++;
            }
        }
        // The first group added takes the loading page away itself and starts the ads on the page
        // shown, so the loading page goes only after the groups.
        fragment.hideLoadingIndicator();
        if (!fragment.pageStateReady) {
            SectionFragment.markPageStateReady(fragment);
            // The initial page is applied only when it lies within the groups now present.
            if (fragment.initialPageIndex >= 0) {
                if (fragment.initialPageIndex < fragment.groups.size()) {
                    fragment.setCurrentPageIndex(fragment.initialPageIndex);
                    if (flipView != null) {
                        flipView.setCurrentViewIndex(fragment.initialPageIndex);
                    }
                }
            }
        }
    }

}
