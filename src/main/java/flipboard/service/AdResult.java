package flipboard.service;

import flipboard.model.Ad;

/**
 * A full page ad handed out for a page: the ad and the asset (its picture for the page size) to
 * show.
 */
public class AdResult {
    public final Ad ad;
    /**
     * getAdForPage passes null when the ad has no assets.
     */
    public final Ad.Asset asset;

    public AdResult(Ad ad, Ad.Asset asset) {
        this.ad = ad;
        this.asset = asset;
    }
}
