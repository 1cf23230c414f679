package flipboard.gui.tabs;

import android.view.View;

/**
 * Shows the page of the tapped tab.
 */
final class SlidingTabLayout$1 implements View.OnClickListener {
    final SlidingTabLayout layout;
    final int position;

    SlidingTabLayout$1(SlidingTabLayout layout, int position) {
        this.layout = layout;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        layout.showPage(position);
    }
}
