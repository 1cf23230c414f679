/*
 * A page-change listener for the contributor education pager. On each selection it moves the
 * indicator strip to the selected page. The first time a page is selected, it submits a
 * "group_edu" display usage event with that page number. The seenPages array is created by
 * ContributorEducation.call for each showing, and the scroll callbacks do nothing.
 */
package flipboard.util;

import android.support.v4.view.ViewPager;

import flipboard.gui.PagerIndicatorStrip;
import flipboard.toolbox.usage.UsageEvent;

final class EducationPageListener implements ViewPager.OnPageChangeListener {
    final ContributorEducation education;
    final PagerIndicatorStrip strip;
    final boolean[] seenPages;

    EducationPageListener(ContributorEducation contributorEducation, PagerIndicatorStrip pagerIndicatorStrip, boolean[] seenPages) {
        this.education = contributorEducation;
        this.strip = pagerIndicatorStrip;
        this.seenPages = seenPages;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public final void onPageSelected(int position) {
        this.strip.setSelectedIndex(position);
        // Example: selecting pages 0, 1, then 0 again submits events only for pages 0 and 1.
        if (!this.seenPages[position]) {
            this.seenPages[position] = true;
            UsageEvent event = UsageEvent.create(UsageEvent.EventAction.display, UsageEvent.EventCategory.general);
            event.set(UsageEvent.CommonEventData.type, "group_edu");
            event.set(UsageEvent.CommonEventData.page_num, Integer.valueOf(position));
            event.submit();
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }
}
