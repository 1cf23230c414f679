package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.service.AdResult;
import flipboard.service.FLAdManager;
import flipboard.service.Section;

/**
 * A full-page ad: the picture of its asset, fitted to the page. A tap records the click and opens
 * what the ad links to: its video when it has one, else the first hot spot of the asset.
 */
public class AdItemView extends FrameLayout implements View.OnClickListener {
    private final ImageView imageView;
    private AdResult adResult;
    private Ad.VideoInfo videoInfo;
    private Section section;
    private FeedItem item;

    public AdItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(this);
    }

    /**
     * Shows the ad's asset on a page of the given size.
     */
    public void bindAd(AdResult adResult, int width, int height) {
        this.adResult = adResult;
        // The image is sized to the page, and FIT_CENTER keeps the asset's aspect ratio inside it.
        imageView.setLayoutParams(new LayoutParams(width, height));
        // An ad without an asset clears the image.
        imageView.setImageDrawable(adResult.asset != null ? adResult.asset.drawable : null);
    }

    /**
     * Remembers the video of a promoted video ad, which a tap then opens.
     */
    public void setVideoInfo(Ad ad) {
        // With no ad or no ad item there is no video, and a tap falls back to the hot spot.
        videoInfo = ad != null && ad.item != null ? ad.item.videoInfo : null;
    }

    /**
     * The section and item the ad is shown in; its links open in that section.
     */
    public void setSectionAndItem(Section section, FeedItem item) {
        this.section = section;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // Taps before bindAd() are ignored.
        if (adResult == null) {
            return;
        }
        Ad ad = adResult.ad;
        // The log names the item id, else the section title, else null.
        FLAdManager.log.info("ad tapped in %s", item != null ? item.id : section != null ? section.getTitle() : null);
        // A video with a URL wins: its own click values are tracked and the video is opened.
        if (videoInfo != null && videoInfo.url != null) {
            FLAdManager.trackClick(videoInfo.clickValue, videoInfo.clickTrackingUrls);
            FLAdManager.handleClick(getContext(), section, ad, videoInfo.url);
        } else {
            FLAdManager.trackClick(ad.click_value, ad.click_tracking_urls);
            // Without a hot spot the click is still tracked, but nothing opens.
            if (adResult.asset != null && adResult.asset.hot_spots != null && !adResult.asset.hot_spots.isEmpty()) {
                FLAdManager.handleClick(getContext(), section, ad, adResult.asset.hot_spots.get(0).click_url);
            }
        }
    }
}
