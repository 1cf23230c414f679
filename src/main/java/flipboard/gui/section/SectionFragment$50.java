/*
 * Watches the ad manager and passes each AD_RECEIVED message, with its Ad argument, to
 * SectionFragment$50$1 on the UI thread; it ignores every other message.
 */
package flipboard.gui.section;

import flipboard.model.Ad;
import flipboard.service.FLAdManager;
import flipboard.toolbox.Observer;

final class SectionFragment$50 implements Observer {
    final SectionFragment fragment;

    SectionFragment$50(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void update(Object source, Object msg, Object arg) {
        switch ((FLAdManager.Message) msg) {
            case AD_RECEIVED:
                // The arg of an AD_RECEIVED message must be an Ad, or the cast throws.
                this.fragment.flipboardManager.runOnUiThread(new SectionFragment$50$1(this, (Ad) arg));
                return;
            default:
                return;
        }
    }
}
