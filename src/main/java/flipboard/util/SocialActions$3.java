package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.FlipCompletionListener;

/**
 * Closes the flip panel once the flip was made.
 */
final class SocialActions$3 implements FlipCompletionListener {
    final FlipboardActivity activity;

    SocialActions$3(FlipboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFlipFinished() {
        if (activity.bottomSheetLayout.isSheetShowing()) {
            activity.bottomSheetLayout.dismissSheet();
        }
    }
}
