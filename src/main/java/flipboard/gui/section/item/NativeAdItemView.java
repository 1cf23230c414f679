package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * Wraps the view of a native ad's post (setChildView) under the name of its sponsor.
 */
public class NativeAdItemView extends ActivityItemView {

    public NativeAdItemView(Context context) {
        super(context);
    }

    public NativeAdItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    CharSequence getHeaderText(Section section, FeedItem item) {
        // The sponsor comes from the ad post. An empty name hides the header, with no fallback to
        // the title.
        FeedItem ad = item.refersTo != null ? item.refersTo : item;
        return ad.authorDisplayName;
    }
}
