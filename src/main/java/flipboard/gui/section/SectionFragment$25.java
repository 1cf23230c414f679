/*
 * Maps a group to the feed items it shows. A group with a primary item yields only that item.
 * Otherwise the group's items are returned, with each item of type "list" replaced by its
 * referredByItems.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import rx.functions.Func1;

final class SectionFragment$25 implements Func1<Object, Object> {
    final SectionFragment fragment;

    SectionFragment$25(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final Object call(Object o) {
        Group group = (Group) o;
        if (group.primaryItem != null && group.primaryItem.item != null) {
            return Collections.singletonList(((Group) o).primaryItem.item);
        }

        List list = new LinkedList();
        Iterator iterator = group.items.iterator();
        while (iterator.hasNext()) {
            FeedItem feedItem = (FeedItem) iterator.next();
            // List items are expanded one level. For example, items [a, list(b, c), d] give [a, b,
            // c, d].
            if (feedItem.isType("list")) {
                list.addAll(feedItem.referredByItems);
            } else {
                list.add(feedItem);
            }
        }
        return list;
    }

}
