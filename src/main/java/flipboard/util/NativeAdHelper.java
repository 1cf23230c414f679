/*
 * Builds the two-level feed items for native ads. The outer item has type native-ad and holds the
 * SDK ad object and the Ad. It refersTo an inner post that carries the text, the image and the
 * disabled share, like and reply actions. Facebook items copy their content from the loaded ad,
 * while Google items are left for the listeners to fill in. The class also holds the time of the
 * last Facebook request, which AdLoader reads and writes to throttle requests.
 */
package flipboard.util;

import android.os.SystemClock;

import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;

public final class NativeAdHelper {
    /**
     * Holds the SystemClock.elapsedRealtime value, in milliseconds, of the last Facebook request;
     * it starts at 0.
     */
    static long lastFacebookRequestTime;

    /**
     * Both ids derive from nativeAd.id, so two items made from the same native ad share ids.
     */
    public static FeedItem createFacebookAdItem(com.facebook.ads.NativeAd nativeAd, Ad ad) {
        FeedItem adItem = new FeedItem();
        adItem.id = "synthetic-facebook-ad-post" + nativeAd.id;
        adItem.type = "post";
        Image image = new Image();
        // Each content field is read only when isAdLoaded() is true and is null otherwise, so a
        // null cover image selects the placeholder branch.
        com.facebook.ads.NativeAd.Image coverImage = nativeAd.isAdLoaded() ? nativeAd.content.coverImage : null;
        if (coverImage == null) {
            // No image from Facebook: fill in placeholder text and image
            adItem.title = "Test Facebook ad, they didn't return anything";
            adItem.strippedExcerptText = "Facebook often returns little text";
            image.mediumURL = "http://lorempixel.com/720/400?param" + SystemClock.elapsedRealtime();
            image.original_width = 796;
            image.original_height = 416;
        } else {
            adItem.title = nativeAd.isAdLoaded() ? nativeAd.content.title : null;
            adItem.strippedExcerptText = nativeAd.isAdLoaded() ? nativeAd.content.body : null;
            adItem.authorDisplayName = nativeAd.isAdLoaded() ? nativeAd.content.socialContext : null;
            // Call-to-action text is copied only when the config setting enables it; otherwise it
            // stays unset.
            if (FlipboardManager.instance.getConfigSetting().UseCallToActionOnFacebookNativeAds) {
                adItem.callToActionText = nativeAd.isAdLoaded() ? nativeAd.content.callToAction : null;
            }
            image.mediumURL = coverImage.url;
            image.original_width = coverImage.width;
            image.original_height = coverImage.height;
        }
        adItem.canShareLink = false;
        adItem.canShare = false;
        adItem.canLike = false;
        adItem.canReply = false;
        adItem.hideCaretIcon = true;
        adItem.image = image;
        adItem.flintAd = ad;

        FeedItem item = new FeedItem();
        item.type = "native-ad";
        item.refersTo = adItem;
        item.id = "ad-" + nativeAd.id;
        item.facebookNativeAd = nativeAd;
        item.flintAd = ad;
        return item;
    }

    static FeedItem createGoogleAdItem(com.google.android.gms.ads.formats.NativeAd nativeAd, Ad ad) {
        FeedItem adItem = new FeedItem();
        // Ids come from the current time in milliseconds, so two items built in the same
        // millisecond get the same id.
        adItem.id = "synthetic-google-ad-post-" + System.currentTimeMillis();
        adItem.type = "post";
        Image image = new Image();
        adItem.canShareLink = false;
        adItem.canShare = false;
        adItem.canLike = false;
        adItem.canReply = false;
        adItem.hideCaretIcon = true;
        adItem.image = image;
        adItem.flintAd = ad;

        FeedItem item = new FeedItem();
        item.type = "native-ad";
        item.refersTo = adItem;
        item.id = "ad-google-" + System.currentTimeMillis();
        item.flintAd = ad;
        item.googleNativeAd = nativeAd;
        return item;
    }
}
