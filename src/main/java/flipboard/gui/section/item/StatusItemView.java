package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;

import flipboard.gui.section.ItemAuthorNames;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * A status update: its author's name over the status text, with its picture at the side when it
 * has one.
 */
public class StatusItemView extends PostItemPhone {

    public StatusItemView(Context context) {
        super(context);
    }

    public StatusItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindItem(Section section, FeedItem item) {
        super.bindItem(section, item);
        // The title slot holds the author's name, not the item's title.
        setText(titleView, ItemAuthorNames.getAuthorDisplayName(item));
        // When there is no stripped excerpt, the item's title is shown as the status text.
        setText(excerptView, item.getStrippedExcerptText() != null ? item.getStrippedExcerptText() : item.getTitle());
        setText(authorView, null);
    }
}
