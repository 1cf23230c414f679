package flipboard.activities;

import android.util.Pair;

import flipboard.gui.section.ItemAuthorNames;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks up to 5 visible posts, placing the item that matches the link first; if it is found, 4
 * more slots remain.
 */
final class DetailActivity$17$4 implements rx.functions.Func1 {
    final DetailActivity$17 outer;
    final Section section;

    DetailActivity$17$4(DetailActivity$17 _outer, Section _section) {
        outer = _outer;
        section = _section;
    }

    @Override
    public final Object call(Object obj) {
        FeedItem feedItem = (FeedItem) obj;
        List<FeedItem> list = feedItem.items;
        List<FeedItem> arrayList = new ArrayList<FeedItem>();
        int i = 5;
        User user = FlipboardManager.instance.user;
        String str = section.descriptor.remoteid;
        FeedItem matchingItem = ItemAuthorNames.findItem(outer.link.remoteid, list);
        if (matchingItem != null) {
            arrayList.add(matchingItem);
            i = 4;
        }
        for (FeedItem feedItem2 : list) {
            if (i <= 0) {
                break;
            }
            if (feedItem2 != matchingItem && feedItem2.isPost() && !user.isItemMuted(feedItem2, str)) {
                arrayList.add(feedItem2);
                i--;
            }
        }
        return new Pair<>(feedItem.title, arrayList);
    }
}
