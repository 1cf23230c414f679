package flipboard.gui.section;

import flipboard.app.FlipboardApplication;
import flipboard.model.FeedItem;
import flipboard.model.SidebarGroup;
import flipboard.service.AdResult;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Makes the groups (pages) of a section: cover and header pages, ad pages, pagebox pages and the
 * pages of the feed's items, which Grouper lays out.
 */
public final class GroupFactory {
    /**
     * Content pages laid out between two pagebox pages, and before the first one.
     */
    static final int PAGES_BETWEEN_PAGEBOXES = 4;

    private GroupFactory() {
    }

    /**
     * The cover page of a tab's home feed, made of the section's header items (at most three), or
     * null when it has none.
     */
    public static Group createHeaderGroup(Section section, List<FeedItem> items) {
        List<FeedItem> headerItems = new ArrayList<>(3);
        for (FeedItem item : items) {
            if (headerItems.size() < 3 && section.isHeaderItem(item)) {
                headerItems.add(item);
            }
        }
        if (headerItems.isEmpty()) {
            return null;
        }
        // Three header items get the home-feed cover template, in its tablet form on tablets. One
        // or two items get the plain template for that many.
        Group group = new Group(headerItems, headerItems.size() == 3
                ? Grouper.getHomeFeedCoverTemplate(FlipboardApplication.instance.isTablet)
                : Grouper.getTemplate(headerItems.size()));
        group.homeFeedCover = true;
        group.startIndex = 1;
        return group;
    }

    /**
     * A page of its own for the section's secondary cover story.
     */
    public static Group createCoverGroup(Section section, FeedItem item) {
        Group group = createGroup(section, item, null);
        // This page is the same one-item page that createGroup makes, but it is marked as the
        // cover story's.
        group.coverStory = item;
        return group;
    }

    /**
     * A page of its own for one cover item (the section cover, a gift cover).
     */
    public static Group createGroup(Section section, FeedItem item, Group.Type type) {
        // type is only logged and does not change the page.
        SectionFragment.templateLog.info("Cover page (%s) for %s", type, section.getTitle());
        Group group = new Group(Collections.singletonList(item), Grouper.getOneUpTemplate());
        group.primaryItem = new Group.ItemSlot(item);
        return group;
    }

    public static Group.AdGroup createAdGroup(Section section, FeedItem item, AdResult adResult) {
        return new Group.AdGroup(item, Grouper.getOneUpTemplate(), adResult);
    }

    /**
     * The next page after the existing ones: a pagebox page when one is due and a sidebar group of
     * a pagebox type is waiting (it is taken from the list), else the page Grouper lays out from
     * the head of the pending items (which it takes from the list). Null when nothing is left.
     */
    public static Group create(Section section, List<FeedItem> pending, List<Group> existing,
            List<SidebarGroup> sidebarGroups, int width, int height, boolean logScores) {
        // Once four content pages have been built since the last pagebox page, or since the start,
        // the next page may be a pagebox.
        if (pagesSinceLastPagebox(existing) >= PAGES_BETWEEN_PAGEBOXES) {
            Iterator<SidebarGroup> iterator = sidebarGroups.iterator();
            while (iterator.hasNext()) {
                SidebarGroup sidebarGroup = iterator.next();
                SidebarGroup.RenderHints hints = sidebarGroup.getPageboxHints();
                // Sidebar groups with no pagebox hints, or with a type not in the list, stay in
                // the list for later.
                if (hints != null && SectionFragment.pageboxTypes.contains(hints.type)) {
                    iterator.remove();
                    // The placeholder item gives the page its one item; the pagebox itself travels
                    // in sidebarGroup.
                    Group group = new Group(Collections.singletonList(new FeedItem("pagebox")),
                            Grouper.getOneUpTemplate());
                    group.sidebarGroup = sidebarGroup;
                    group.startIndex = Grouper.countItems(existing) + 1;
                    return group;
                }
            }
        }
        // Grouper lays out the page when no pagebox is due or none qualifies.
        return Grouper.createGroup(section, pending, existing, Collections.<FeedItem>emptyList(), width, height,
                logScores);
    }

    /**
     * The pages of a group item: its child items laid out on pages that the group item heads.
     */
    public static List<Group> create(Section section, FeedItem groupItem, List<Group> existing, int width, int height) {
        // Copied so that Grouper never changes the group item's own list; a null list becomes an
        // empty one.
        List<FeedItem> children = groupItem.items != null ? new ArrayList<>(groupItem.items) : new ArrayList<FeedItem>();
        List<Group> groups = Grouper.createGroups(section, children, existing, Collections.<FeedItem>emptyList(),
                width, height, false);
        for (Group group : groups) {
            group.header = new Group.ItemSlot(groupItem);
            // Every page gets the same group item as both its header and its primary item.
            group.primaryItem = new Group.ItemSlot(groupItem);
        }
        return groups;
    }

    private static int pagesSinceLastPagebox(List<Group> existing) {
        int pages = 0;
        // Counts back from the last page and stops at the first pagebox page; an empty list gives
        // 0.
        for (int i = existing.size() - 1; i >= 0 && existing.get(i).sidebarGroup == null; i--) {
            pages++;
        }
        return pages;
    }
}
