/*
 * Completes a round of adding pages to the section's flip view. It updates the scrubber, marks
 * every flippable page loaded, clears the fragment's addingPages flag, and may return to the first
 * page. It then shows a pending flip hint once, tries an ad page and loads more. When the section
 * is done, it appends a back-to-top cover page. Finally it may queue a synthetic rate-me item, or
 * show the loading page's empty state when no groups arrived.
 */
package flipboard.gui.section;

import android.content.SharedPreferences;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.app.flipping.FlipPage3;
import flipboard.app.flipping.FlipPageHost;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent.CommonEventData;
import flipboard.toolbox.usage.UsageEvent.EventAction;
import flipboard.toolbox.usage.UsageEvent.EventCategory;
import flipboard.util.Log;

import rx.functions.Action0;

final class SectionFragment$22 implements Action0 {
    final SectionFragment fragment;
    /**
     * When true, both the view and the fragment go back to page 0 after the update.
     */
    final boolean resetToStart;
    final boolean animated;
    final FlipboardActivity activity;

    SectionFragment$22(SectionFragment sectionFragment, boolean resetToStart, boolean animated, FlipboardActivity flipboardActivity) {
        this.fragment = sectionFragment;
        this.resetToStart = resetToStart;
        this.animated = animated;
        this.activity = flipboardActivity;
    }

    @Override
    public final void call() {
        fragment.setScrubberPosition(fragment.currentPageIndex);
        FlipPageHost flipView = fragment.getFlipView();
        if (flipView != null) {
            fragment.setScrubberPages(fragment.groups.size());
            // Every page gets the same timestamp for load and create time and is flagged for
            // layout. Only pages that were not yet loaded tell their parent host.
            for (FlipPage3 child : flipView.getFlippableViews()) {
                boolean wasNotLoaded = !child.loaded;
                child.loadTime = child.createTime = System.currentTimeMillis();
                child.needsLayout = true;
                child.loaded = true;
                if (wasNotLoaded) {
                    ((FlipPageHost) child.getParent()).onChildLoaded();
                }
            }
            // The redraw starts from the first page, since any page may have been touched above.
            flipView.invalidateFrom(0);
            // addingPages is expected to be true here. It is cleared either way, and a false value
            // only logs a warning.
            if (!fragment.addingPages.getAndSet(false)) {
                Log.main.warning("Oops: just done updating, but according to the boolean we weren't updating at all.");
            }
            fragment.checkViewGroupSync("adding pages");
            // flipToTop is the animated way back to the start, and setCurrentViewIndex(0) is the
            // instant one.
            if (resetToStart) {
                if (animated) {
                    flipView.flipToTop();
                } else {
                    flipView.setCurrentViewIndex(0);
                }
                fragment.setCurrentPageIndex(0);
            }
            // Only the two toast types show a message and submit a hint usage event whose type
            // names the toast. The hint type is then reset to none, so the next call shows
            // nothing.
            if (fragment.flipHintType == SectionFragment$FLipHintType.flipToast
                    || fragment.flipHintType == SectionFragment$FLipHintType.flipOrTapToast) {
                UsageEvent create = UsageEvent.create(UsageEvent.EventAction.hint, UsageEvent.EventCategory.general);
                switch (fragment.flipHintType) {
                    case flipToast:
                        activity.getToaster().show(0, fragment.getString(R.string.section_swipe_up_for_more_content));
                        create.set(UsageEvent.CommonEventData.type, "flipHintToast");
                        break;
                    case flipOrTapToast:
                        activity.getToaster().show(0, fragment.getString(R.string.section_swipe_up_or_tap));
                        create.set(UsageEvent.CommonEventData.type, "flipOrTapHintToast");
                        break;
                    default:
                        break;
                }
                create.submit();
            }
            fragment.flipHintType = SectionFragment$FLipHintType.none;
            fragment.tryCreateAndInsertAdPage(fragment.adManager);
            fragment.loadMore();
            // The cover group is appended as a final page when the section reached its end, or
            // when the first page is awaited and loading is finished, once no ungrouped items remain.
            if ((fragment.section.reachedEnd || (fragment.awaitingFirstPage && fragment.section.isFinishedLoading())) && fragment.ungroupedItems.isEmpty()
                    && fragment.flipView != null && fragment.flipView.getFlippableViews() != null) {
                // The last page's child is loaded first because the cover is added only when that
                // child exists and the end page is not there yet.
                FlipPage3 flipPage = fragment.flipView.getFlippableViews().get(fragment.flipView.getFlippableViews().size() - 1);
                flipPage.loadChild();
                if (flipPage.getChild() != null && !fragment.endPageAdded) {
                    fragment.setRemoveOnLoad();
                    // setRemoveOnLoad runs before the cover group is added. The group is added to
                    // the fragment's list before its back-to-top page is appended at the end (-1),
                    // so groups and pages stay in the same order.
                    Group coverItemGroup = GroupBuilder.buildCoverGroup(fragment.section);
                    fragment.addGroup(coverItemGroup);
                    GroupPageView groupPageView = SectionFragment.createBackToTopPage(fragment, fragment.flipView.getContext(), coverItemGroup);
                    groupPageView.prepareLayout();
                    groupPageView.setScrubber(fragment.scrubber);
                    fragment.flipView.addPage(-1, groupPageView, null);
                }
            }
            // With any groups, or with no loading page, the action ends here. Only no groups
            // together with a loading page goes on toward the empty state.
            if (!fragment.groups.isEmpty() || fragment.loadingPage == null) {
                // getAndSet reads and clears tabletFlag in one step, so one set flag queues at
                // most one rate-me item. The item goes to the front of ungroupedItems with a
                // time-based id, and the launch count and time are saved to prefs.
                if (SectionFragment.tabletFlag.getAndSet(false)) {
                    FeedItem feedItem = new FeedItem();
                    feedItem.type = "synthetic-rate-me";
                    feedItem.id = "synthethic-rate-me-" + System.currentTimeMillis();
                    fragment.ungroupedItems.add(0, feedItem);
                    SharedPreferences.Editor editor = FlipboardManager.instance.prefs.edit();
                    editor.putInt("rate_launch", FlipboardApplication.getLaunchCount())
                            .putLong("rate_time", System.currentTimeMillis())
                            .apply();
                }
                return;
            }
            // A profile feed seen while logged out keeps its loading page instead of the empty
            // state.
            if (("profile".equals(fragment.section.descriptor.feedType)) && !FlipboardManager.isLoggedIn()) {
                return;
            }
            fragment.loadingPage.showEmptyState();
        } else {
            // Without a flip view nothing is updated, but addingPages is still cleared so the flag
            // does not stay set.
            fragment.addingPages.set(false);
        }
    }

}
