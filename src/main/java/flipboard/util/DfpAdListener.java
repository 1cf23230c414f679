/*
 * Completes a full-page DFP load. It copies the template's images into the Ad's assets and points
 * every hot spot at the template's click URL. It then emits the Ad and completes the subject that
 * AdLoader returned.
 */
package flipboard.util;

import flipboard.model.Ad;

final class DfpAdListener implements com.google.android.gms.ads.formats.NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener {
    final Ad ad;
    final rx.subjects.SerializedSubject subscriber;
    DfpAdListener(final Ad ad, final rx.subjects.SerializedSubject subscriber) {
        super();
        this.ad = ad;
        this.subscriber = subscriber;
    }

    /**
     * Needs click_url and a drawable for every asset; if either is missing the subject fails with
     * an IllegalArgumentException, and the Ad is not emitted.
     */
    @Override
    public final void onCustomTemplateAdLoaded(final com.google.android.gms.ads.formats.NativeCustomTemplateAd dfpAd) {
        final String clickUrl = dfpAd.getText("click_url");
        if (clickUrl == null) {
            this.subscriber.onError(new IllegalArgumentException("missing click_url"));
            return;
        }
        for (int size = ad.assets.size(), i = 0; i < size; ++i) {
            final Ad.Asset asset = ad.assets.get(i);
            // Each drawable is looked up by that asset's dfp_asset_id. Assets before a failing one
            // keep the drawables already set on them.
            asset.drawable = dfpAd.getImage(asset.dfp_asset_id);
            if (asset.drawable == null) {
                this.subscriber.onError(new IllegalArgumentException("missing drawable for asset " + i));
                return;
            }
            for (int hotSpotCount = asset.hot_spots.size(), j = 0; j < hotSpotCount; ++j) {
                asset.hot_spots.get(j).click_url = clickUrl;
            }
        }
        // The template ad is stored on the Ad only after every asset has passed, so a failed load
        // leaves dfpAd unchanged.
        ad.dfpAd = dfpAd;
        this.subscriber.onNext(this.ad);
        this.subscriber.onCompleted();
    }
}
