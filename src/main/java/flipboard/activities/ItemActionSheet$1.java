package flipboard.activities;

import android.view.MenuItem;

import com.flipboard.bottomsheet.commons.MenuSheetView;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * The tap listener of an item's menu, in a sheet or a toolbar; see {@link ItemActionSheet}.
 */
public final class ItemActionSheet$1 implements MenuSheetView.OnMenuItemClickListener, MenuItem.OnMenuItemClickListener {
    final FlipboardActivity activity;
    final Section section;
    final FeedItem item;
    final String navFrom;
    final ItemLongClickListener tuningListener;
    final MenuSheetView debugMenuView;

    public ItemActionSheet$1(FlipboardActivity activity, Section section, FeedItem item, String navFrom,
                             ItemLongClickListener tuningListener, MenuSheetView debugMenuView) {
        this.activity = activity;
        this.section = section;
        this.item = item;
        this.navFrom = navFrom;
        this.tuningListener = tuningListener;
        this.debugMenuView = debugMenuView;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        return ItemActionSheet.onItemAction(activity, section, item, navFrom, tuningListener, debugMenuView,
                menuItem.getItemId());
    }
}
