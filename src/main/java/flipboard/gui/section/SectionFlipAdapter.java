package flipboard.gui.section;

import android.content.Context;

import flipboard.app.FlipboardApplication;
import flipboard.app.flipping.FlipPageHost;

/**
 * The flip view of a section feed: holds the pages its SectionFragment builds from the section's
 * groups, one page per group, in the same order as the fragment's groups.
 */
public final class SectionFlipAdapter extends FlipPageHost {
    final SectionFragment fragment;

    public SectionFlipAdapter(Context context, SectionFragment fragment) {
        super(context, FlipboardApplication.instance.getFlipMode());
        this.fragment = fragment;
    }

    /**
     * Binds every built page again and redraws the pages in view, after the section changed.
     */
    public void refresh() {
        for (int i = 0; i < getNumberOfPages(); i++) {
            // Pages that are not GroupPageViews are left as they are. refreshVisiblePages runs
            // only after every page has been rebound.
            if (getViewAt(i) instanceof GroupPageView) {
                ((GroupPageView) getViewAt(i)).refreshContent();
            }
        }
        refreshVisiblePages();
    }
}
