/*
 * Compares two Ads so that real ads sort before no-ad ones. When both are real or both are no-ad,
 * the order follows each Ad's index in the list given to the constructor.
 */
package flipboard.util;

import flipboard.model.Ad;

import java.util.List;

// Orders real ads before no-ad entries, otherwise by their position in the list.
public final class AdComparator implements rx.functions.Func2 {
    final List ads;
    public AdComparator(final List ads) {
        super();
        this.ads = ads;
    }

    @Override
    public final Object call(final Object first, final Object second) {
        final Ad firstAd = (Ad) first;
        final Ad secondAd = (Ad) second;
        if (firstAd.isNoAd()) {
            if (!secondAd.isNoAd()) {
                return 1;
            }
            // Example: for the list [A, B, C] with A and C both no-ad, compare(A, C) gives 0 - 2 =
            // -2, so A comes first.
            return this.ads.indexOf(firstAd) - this.ads.indexOf(secondAd);
        }
        else {
            if (secondAd.isNoAd()) {
                return -1;
            }
            return this.ads.indexOf(firstAd) - this.ads.indexOf(secondAd);
        }
    }
}
