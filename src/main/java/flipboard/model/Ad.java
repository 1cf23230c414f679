package flipboard.model;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

import java.util.List;

/**
 * An ad the ad server chose for a section: where it goes, which network fills it ({@code ad_type}:
 * "native_google", "native_facebook", "full-page-dfp", or "no-ad" for a slot left empty) and,
 * once loaded, its feed item or its full-page assets.
 */
public class Ad {
    public String ad_type;
    public String placement_id;
    public String dfp_unit_id;
    public String dfp_template_id;
    /**
     * How many items of the feed come before a native ad.
     */
    public int min_items_before_shown;
    /**
     * How many pages come before a full-page ad; also the page index it is put at.
     */
    public int min_pages_before_shown;
    public String click_value;
    public List<String> click_tracking_urls;
    public List<Asset> assets;
    /**
     * The item a native ad is shown as.
     */
    public FeedItem item;
    public transient NativeCustomTemplateAd dfpAd;

    /**
     * An image of a full-page ad with its tappable spots.
     */
    public static class Asset {
        public String dfp_asset_id;
        public List<HotSpot> hot_spots;
        public transient Drawable drawable;
    }

    /**
     * A tappable spot of an asset and where it leads.
     */
    public static class HotSpot {
        public String click_url;
    }

    /**
     * The video of a promoted video item and its tracking values.
     */
    public static class VideoInfo {
        public String url;
        public String clickValue;
        public List<String> clickTrackingUrls;
        public MetricValues metric_values;
    }

    /**
     * The metric values a promoted video reports as it plays, as the ad server sends them.
     */
    public static class MetricValues extends FLObject {
    }

    public boolean isNoAd() {
        // A null type is not a no-ad.
        return "no-ad".equals(ad_type);
    }

    public boolean isNative() {
        // Any type starting with "native" counts, as "native_google" and "native_facebook" do; a
        // null type does not.
        return ad_type != null && ad_type.startsWith("native");
    }

    public int getPage() {
        // 0 when the server gives none, which puts the ad at the first page.
        return min_pages_before_shown;
    }
}
