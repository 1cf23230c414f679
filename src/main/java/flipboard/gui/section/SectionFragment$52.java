/*
 * Gives a CrashContext whose description is the ad's toString, which ties the ad to that context.
 */
package flipboard.gui.section;

import flipboard.model.Ad;
import flipboard.service.CrashContext;

final class SectionFragment$52 extends CrashContext {
    final Ad ad;
    final SectionFragment fragment;

    SectionFragment$52(SectionFragment sectionFragment, Ad ad) {
        this.fragment = sectionFragment;
        this.ad = ad;
    }

    @Override
    public final String getDescription() {
        // The ad must not be null, or this call throws.
        return this.ad.toString();
    }
}
