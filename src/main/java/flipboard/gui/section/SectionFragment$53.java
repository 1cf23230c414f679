/*
 * Logs a debug line and passes the same ad to onAdReceived again as another attempt to place the
 * native ad.
 */
package flipboard.gui.section;

import flipboard.model.Ad;
import flipboard.service.FLAdManager;

final class SectionFragment$53 implements Runnable {
    final Ad ad;
    final SectionFragment fragment;

    SectionFragment$53(SectionFragment sectionFragment, Ad ad) {
        this.fragment = sectionFragment;
        this.ad = ad;
    }

    @Override
    public final void run() {
        FLAdManager.log.debug("trying again for native ad");
        this.fragment.onAdReceived(this.ad);
    }
}
