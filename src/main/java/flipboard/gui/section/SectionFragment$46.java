/*
 * Runnable that asks the fragment's ad manager to refresh ads for the captured position, passing
 * true as the second argument; it is skipped without an ad manager.
 */
package flipboard.gui.section;

import flipboard.service.FLAdManager;

final class SectionFragment$46 implements Runnable {
    final SectionFragment fragment;
    final int position;

    SectionFragment$46(SectionFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    public final void run() {
        // Read once into a local so the null check and the call use the same reference.
        FLAdManager adManager = this.fragment.adManager;
        if (adManager != null) {
            adManager.refreshAds(this.position, true);
        }
    }
}
