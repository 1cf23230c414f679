/*
 * Builds the next batch of page groups for the section's flip view from a shared list of pending
 * feed items, as an Rx mapping function. When no groups exist yet, it first tries to add one
 * opening group (gift cover, section cover, tab-root header, secondary cover, or a shortened
 * layout page). It then turns pending items into groups until batchSize is reached or, with
 * loadAll, until nothing is pending. Each new group goes both into the shared items list and into
 * the returned list. pendingItems, items and groupBuffer are held by reference and changed in
 * place.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;
import flipboard.toolbox.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class SectionFragment$30 implements rx.functions.Func1 {
    final SectionFragment fragment;
    /**
     * Passed to every GroupFactory.create call in the batch loop; the shortened opening page gets
     * an empty list instead.
     */
    final ArrayList groupBuffer;
    final List items;
    final boolean loadAll;
    final int batchSize;
    final ArrayList pendingItems;

    SectionFragment$30(SectionFragment fragment, int batchSize, List items, ArrayList pendingItems, boolean loadAll, ArrayList groupBuffer) {
        this.fragment = fragment;
        this.batchSize = batchSize;
        this.items = items;
        this.pendingItems = pendingItems;
        this.loadAll = loadAll;
        this.groupBuffer = groupBuffer;
    }

    public final Object call(Object o) {
        // Groups are built only when SectionFragment.access$10000 returns non-null; otherwise
        // addingPages is cleared and null is returned.
        if (SectionFragment.access$10000(this.fragment) != null) {
            List newGroups = new ArrayList(this.batchSize);
            // An opening group is considered only while items has no groups; at most one is added,
            // tried in the order gift cover, section cover, tab root, secondary cover, plain
            // cover.
            if (this.items.isEmpty()) {
                Group group = null;
                int flipViewHeight;
                if (this.fragment.section.giftCover != null) {
                    group = GroupFactory.createGroup(this.fragment.section, this.fragment.section.giftCover, Group.Type.GIFT_COVER);
                } else if (this.fragment.section.hasSectionCover()) {
                    this.fragment.coverItem = this.fragment.section.coverItem;
                    group = GroupFactory.createGroup(this.fragment.section, this.fragment.coverItem, Group.Type.SECTION_COVER);
                    // The cover item is taken out of pendingItems so the loop below does not lay
                    // it out again as an ordinary page.
                    this.pendingItems.remove(this.fragment.coverItem);
                } else if (this.fragment.isTabRoot) {
                    group = GroupFactory.createHeaderGroup(this.fragment.section, this.fragment.section.items);
                } else {
                    if (this.fragment.section.hasCover()) {
                        if (this.fragment.section.hasSecondaryCover()) {
                            this.fragment.secondaryCover = this.fragment.section.secondaryCoverItem;
                            group = GroupFactory.createCoverGroup(this.fragment.section, this.fragment.secondaryCover);
                            this.pendingItems.remove(this.fragment.secondaryCover);
                        } else {
                            // Page height is the flip view height minus 280 dp converted to pixels
                            // for the current activity.
                            flipViewHeight = this.fragment.getFlipViewHeight() - ViewUtils.dpToPx(280.0f, this.fragment.getActivity());
                            List emptyList = Collections.emptyList();
                            group = GroupFactory.create(this.fragment.section, this.pendingItems, this.items, emptyList, this.fragment.getFlipViewWidth(), flipViewHeight, false);
                        }
                    }
                }
                if (group != null) {
                    newGroups.add(group);
                    this.items.add(group);
                }
            }
            int i = 0;
            // Without loadAll the loop stops once i reaches batchSize; with loadAll it runs until
            // pendingItems is empty or a build returns null.
            while ((i < this.batchSize || this.loadAll) && !this.pendingItems.isEmpty()) {
                List<Group> groups;
                // A null first item goes through the single-group path, not the group-item path.
                if (this.pendingItems.get(0) == null || !((FeedItem) this.pendingItems.get(0)).isGroup()) {
                    // This branch does not remove from pendingItems itself; a null result ends the
                    // batch early.
                    Group group = GroupFactory.create(this.fragment.section, this.pendingItems, this.items, this.groupBuffer, this.fragment.getFlipViewWidth(), this.fragment.getFlipViewHeight(), false);
                    if (group == null) {
                        break;
                    }
                    newGroups.add(group);
                    this.items.add(group);
                } else {
                    groups = GroupFactory.create(this.fragment.section, (FeedItem) this.pendingItems.get(0), this.items, this.fragment.getFlipViewWidth(), this.fragment.getFlipViewHeight());
                    if (!groups.isEmpty()) {
                        this.items.addAll(groups);
                        newGroups.addAll(groups);
                        // A group item counts as groups.size() plus the i++ below: with batchSize
                        // 5 and an item giving 3 groups, i goes from 0 to 4 in one pass; an empty
                        // result still counts 1.
                        i += groups.size();
                    }
                    // The group item is removed even when it produced no groups, so it is not
                    // tried again.
                    this.pendingItems.remove(0);
                }
                i++;
            }
            return newGroups;
        }
        this.fragment.addingPages.set(false);
        return null;
    }
}
