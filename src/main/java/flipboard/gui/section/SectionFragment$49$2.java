/*
 * Menu click handler that applies the chosen post layout to the outer object's view when that
 * view's item layout is a PostItemPhone. Ids 0 to 4 pick a fixed Layout value, and id 5 returns to
 * the automatic layout. It returns true only when a PostItemPhone handled one of these ids.
 */
package flipboard.gui.section;

import android.view.MenuItem;
import android.view.View;

import flipboard.gui.section.item.PostItemLayout;
import flipboard.gui.section.item.PostItemPhone;
import flipboard.gui.section.item.PostItemView;
import flipboard.gui.section.item.PostItemView.Layout;

final class SectionFragment$49$2 implements com.flipboard.bottomsheet.commons.MenuSheetView.OnMenuItemClickListener {
    final SectionFragment$49 parent;

    SectionFragment$49$2(SectionFragment$49 parent) {
        this.parent = parent;
    }

    public final boolean onMenuItemClick(MenuItem menuItem) {
        // parent.view must be a PostItemView or this cast throws ClassCastException.
        PostItemLayout itemLayout = ((PostItemView) this.parent.view).getItemLayout();
        if (itemLayout instanceof PostItemPhone) {
            PostItemPhone postItemPhone = (PostItemPhone) itemLayout;
            // Menu item ids 0 to 5 are matched directly, so reordering these cases changes which
            // layout each menu entry applies.
            switch (menuItem.getItemId()) {
                case 0:
                    postItemPhone.applyLayout(Layout.IMAGE_TOP);
                    return true;
                case 1:
                    postItemPhone.applyLayout(Layout.IMAGE_RIGHT);
                    return true;
                case 2:
                    postItemPhone.applyLayout(Layout.IMAGE_RIGHT_FULL_HEIGHT);
                    return true;
                case 3:
                    postItemPhone.applyLayout(Layout.FULL_BLEED);
                    return true;
                case 4:
                    postItemPhone.applyLayout(Layout.NO_IMAGE);
                    return true;
                case 5:
                    // Resets to the automatic layout: clears image and override, shows the image
                    // view, hides the header.
                    postItemPhone.layoutOverridden = false;
                    postItemPhone.imageContainer.setImage(null, 0, 0);
                    postItemPhone.imageView.setVisibility(View.VISIBLE);
                    postItemPhone.headerView.setVisibility(View.GONE);
                    postItemPhone.overrideImage = null;
                    // requestLayout on contentView makes the reset image and visibility take
                    // effect in a new layout pass.
                    postItemPhone.contentView.requestLayout();
                    return true;
            }
        }
        // Reached for a non-phone layout or an unknown id; false reports the click as unhandled.
        return false;
    }
}
