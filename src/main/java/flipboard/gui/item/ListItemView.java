/*
 * Binds the post card as usual, then replaces its excerpt with a bulleted list of the titles of
 * the item's referredByItems, one per line.
 */
package flipboard.gui.item;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import flipboard.gui.section.item.PostItemPhone;
import flipboard.model.FeedItem;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * A list item: its title over the titles of the items it groups, one a line.
 */
public class ListItemView extends PostItemPhone {

    public ListItemView(Context context) {
        super(context);
    }

    public ListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindItem(Section section, FeedItem item) {
        super.bindItem(section, item);
        List<String> titles = new ArrayList<>();
        if (item.referredByItems != null) {
            for (FeedItem listed : item.referredByItems) {
                // Items without a title are skipped, and a missing list leaves an empty excerpt.
                // For example, titles "A", null and "B" give "• A\n• B".
                if (listed.getTitle() != null) {
                    titles.add("\u2022 " + listed.getTitle());
                }
            }
        }
        setText(excerptView, TextUtils.join("\n", titles));
    }
}
