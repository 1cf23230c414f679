/*
 * Turns the first group item of the end-card section into a pair of the group's title and up to
 * five stories. If the group holds the item matching the link's remote id, that item comes first
 * and uses one of the five slots. The rest are the group's posts in order, skipping that item and
 * any post the user muted in this section. For example, a matching item plus seven other eligible
 * posts yields the matching item and the first four posts.
 */
package flipboard.activities;

import android.util.Pair;

import flipboard.gui.section.ItemAuthorNames;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;

import java.util.ArrayList;
import java.util.List;

final class DetailActivity$17$4 implements rx.functions.Func1 {
    final DetailActivity$17 outer;
    final Section section;

    DetailActivity$17$4(DetailActivity$17 _outer, Section _section) {
        outer = _outer;
        section = _section;
    }

    @Override
    public final Object call(Object o) {
        FeedItem group = (FeedItem) o;
        List<FeedItem> groupItems = group.items;
        List<FeedItem> stories = new ArrayList<FeedItem>();
        int slots = 5;
        User user = FlipboardManager.instance.user;
        String sectionId = section.descriptor.remoteid;
        FeedItem matchingItem = ItemAuthorNames.findItem(outer.link.remoteid, groupItems);
        if (matchingItem != null) {
            stories.add(matchingItem);
            slots = 4;
        }
        for (FeedItem groupItem : groupItems) {
            if (slots <= 0) {
                break;
            }
            if (groupItem != matchingItem && groupItem.isPost() && !user.isItemMuted(groupItem, sectionId)) {
                stories.add(groupItem);
                slots--;
            }
        }
        return new Pair<>(group.title, stories);
    }
}
