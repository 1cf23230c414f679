/*
 * Restores the content-view background that ContributorEducation.call captured, once the bottom
 * sheet reaches HIDDEN. All other sheet states are ignored.
 */
package flipboard.util;

import android.graphics.drawable.Drawable;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.OnSheetStateChangeListener;

final class SheetStateListener implements OnSheetStateChangeListener {
    final ContributorEducation education;
    final Drawable background;

    SheetStateListener(ContributorEducation contributorEducation, Drawable drawable) {
        this.education = contributorEducation;
        this.background = drawable;
    }

    @Override
    public final void onSheetStateChanged(BottomSheetLayout.State state) {
        if (state == BottomSheetLayout.State.HIDDEN) {
            this.education.activity.getContentView().setBackgroundDrawable(this.background);
        }
    }
}
