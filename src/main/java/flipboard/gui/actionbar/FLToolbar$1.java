package flipboard.gui.actionbar;

import android.view.MenuItem;

/**
 * Hands a toolbar menu tap on to a toolbar-style listener.
 */
final class FLToolbar$1 implements MenuItem.OnMenuItemClickListener {
    final android.widget.Toolbar.OnMenuItemClickListener listener;

    FLToolbar$1(android.widget.Toolbar.OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        return listener.onMenuItemClick(menuItem);
    }
}
