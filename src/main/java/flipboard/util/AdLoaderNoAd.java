/*
 * Serves as AdLoader's onErrorReturn fallback: it ignores the error, changes the same Ad object in
 * place, and emits that object.
 */
package flipboard.util;

import flipboard.model.Ad;

// Marks the ad as "no-ad" and returns it.
final class AdLoaderNoAd implements rx.functions.Func1 {
    final AdLoader adLoader;
    final Ad ad;
    AdLoaderNoAd(final AdLoader adLoader, final Ad ad) {
        super();
        this.adLoader = adLoader;
        this.ad = ad;
    }

    @Override
    public final Object call(final Object o) {
        this.ad.ad_type = "no-ad";
        return this.ad;
    }
}
