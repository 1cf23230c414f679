/*
 * Handles a received ad on the UI thread. A native ad may first have its item swapped for a
 * locally built promoted-video item when a debug preference is on. If the item is not muted, a
 * promoted video is placed directly through placeAd and any other native item goes to
 * onAdReceived. A non-native (full page) ad is logged with its page offset, and the fragment then
 * tries to build and insert an ad page.
 */
package flipboard.gui.section;

import flipboard.model.Ad;
import flipboard.model.Ad.MetricValues;
import flipboard.model.Ad.VideoInfo;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FLAdManager;
import flipboard.service.FlipboardManager;

import java.util.ArrayList;

final class SectionFragment$50$1 implements Runnable {
    final Ad ad;
    final SectionFragment$50 listener;

    SectionFragment$50$1(SectionFragment$50 listener, Ad ad) {
        this.listener = listener;
        this.ad = ad;
    }

    @Override
    public final void run() {
        if (this.ad.isNative()) {
            // Replaces the item only when it exists, is not already a promoted video, and the
            // pref_key_replace_native_ads_with_video preference is true; the preference is false
            // when unset.
            if (!(this.ad.item == null || this.ad.item.isPromotedVideo() || !FlipboardManager.instance.prefs.getBoolean("pref_key_replace_native_ads_with_video", false))) {
                // Builds a complete item: type, text, colors, click and impression values with
                // empty tracking lists, a poster image, and video info with its own metric values
                // and click data.
                this.ad.item = new FeedItem();
                this.ad.item.type = "promotedVideo";
                this.ad.item.title = "Sample Campaign: She's not there";
                this.ad.item.description = "The portrait of a woman with a unique and carefree style.";
                this.ad.item.backgroundColor = "0";
                this.ad.item.textColor = "ffffffff";
                this.ad.item.sourceURL = "http://www.google.com";
                this.ad.item.clickValue = "fake-value";
                this.ad.item.clickTrackingUrls = new ArrayList();
                this.ad.item.impressionValue = "another-fake-value";
                this.ad.item.impressionTrackingUrls = new ArrayList();
                this.ad.item.posterImage = new Image();
                this.ad.item.posterImage.mediumURL = "http://i.imgur.com/Miey1KI.png";
                this.ad.item.posterImage.videoURL = "https://uploads.example/preview/sample_preview.mp4";
                this.ad.item.videoInfo = new Ad.VideoInfo();
                this.ad.item.videoInfo.url = "https://cdn.example/flare/q84ucVjGMojjIoEutAnYXoAeMXc=.mp4";
                this.ad.item.videoInfo.metric_values = new Ad.MetricValues();
                this.ad.item.videoInfo.clickValue = "fake-video-value";
                this.ad.item.videoInfo.clickTrackingUrls = new ArrayList();
            }
            // The mute check is made without a section id, and a muted ad item is dropped.
            if (!FlipboardManager.instance.user.isItemMuted(this.ad.item, null)) {
                if (this.ad.item != null && this.ad.item.isPromotedVideo()) {
                    SectionFragment.placeAd(this.listener.fragment, this.ad);
                } else {
                    this.listener.fragment.onAdReceived(this.ad);
                }
            }
        } else {
            // Logs min_pages_before_shown, the number of pages the full page ad must wait before
            // it is shown.
            FLAdManager.log.info("full page ad received with offset %s", Integer.valueOf(this.ad.min_pages_before_shown));
            this.listener.fragment.tryCreateAndInsertAdPage(this.listener.fragment.adManager);
        }
    }
}
