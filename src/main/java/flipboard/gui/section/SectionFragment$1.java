/*
 * Opens the item menu when an item in the section is long-pressed. It keeps the fragment, the
 * item's view and its FeedItem, and on a long click it searches that view for a visible anchor and
 * opens the menu for the item there.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.activities.ItemLongClickListener;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.util.FlipboardUtil;

final class SectionFragment$1 implements ItemLongClickListener {
    final SectionFragment fragment;
    final View view;
    final FeedItem item;

    SectionFragment$1(SectionFragment sectionFragment, View view, FeedItem feedItem) {
        this.fragment = sectionFragment;
        this.view = view;
        this.item = feedItem;
    }

    @Override
    public final void onLongClick() {
        // The menu is anchored on the first of these views that is visible
        int[] ids = {R.id.attribution_caret, R.id.post_caret, R.id.home_feed_cover_caret,
                R.id.item_native_ad_promoted_caret, R.id.title, R.id.home_feed_cover_item_text};
        // The carets are checked before the title and the cover text, and the loop stops at the
        // first visible match, so at most one menu opens. If no listed view is visible, nothing
        // happens.
        for (int id : ids) {
            View anchor = this.view.findViewById(id);
            if ((anchor != null) && (anchor.getVisibility() == View.VISIBLE)) {
                FlipboardUtil.showItemMenu(fragment.section, item, anchor, "layout_long_click");
                break;
            }
        }
    }

}
