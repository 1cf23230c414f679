/*
 * Result callback for resetting a magazine cover. Both outcomes are logged through
 * CoverPromotionService.log. On success, if the fragment currently sits in a FeedActivity, a
 * UI-thread task selects this section by its descriptor's remote id.
 */
package flipboard.gui.section;

import flipboard.activities.FeedActivity;
import flipboard.model.FLObject;
import flipboard.service.ResultObserver;
import flipboard.util.CoverPromotionService;

final class SectionFragment$39 implements ResultObserver {
    final SectionFragment fragment;

    SectionFragment$39(SectionFragment fragment) {
        this.fragment = fragment;
    }

    public final void notifySuccess(Object o) {
        FLObject fLObject = (FLObject) o;
        CoverPromotionService.log.info("successfully reseted the cover - %s", fLObject);
        if (this.fragment.getActivity() instanceof FeedActivity) {
            this.fragment.flipboardManager.runOnUiThread(new SectionFragment$39$1(this));
        }
    }

    public final void notifyFailure(String message) {
        // Failure only logs the message; nothing is shown to the user.
        CoverPromotionService.log.info("reseting the magazine cover has failed %s", message);
    }
}
