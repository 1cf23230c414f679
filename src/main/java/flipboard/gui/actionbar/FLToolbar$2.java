package flipboard.gui.actionbar;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;

import flipboard.service.Section;

/**
 * Opens the section an item was opened from and closes the item.
 */
final class FLToolbar$2 implements MenuItem.OnMenuItemClickListener {
    final FLToolbar toolbar;
    final Section section;
    final String navFrom;

    FLToolbar$2(FLToolbar toolbar, Section section, String navFrom) {
        this.toolbar = toolbar;
        this.section = section;
        this.navFrom = navFrom;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        Context context = toolbar.getContext();
        context.startActivity(section.buildIntent(context, navFrom));
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        return true;
    }
}
