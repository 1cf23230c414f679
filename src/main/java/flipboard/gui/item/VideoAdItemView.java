/*
 * Shows a promoted video ad: a promoted label, a square video frame, and a block of title and
 * description text below it. onFinishInflate binds the views and subscribes to the video player's
 * state events to switch between play button, progress bar and fallback image. bindItem plays the
 * ad's cached video file, or shows the fallback poster when the file is missing or not yet
 * downloaded, and installs click handlers that track the click before acting. Colors come either
 * from the item or from fixed light-theme values, depending on setBlend.
 */
package flipboard.gui.item;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.analytics.UsageReporter;
import flipboard.app.R;
import flipboard.gui.FLFlippableVideoView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.VideoPlayerEvent;
import flipboard.io.Download;
import flipboard.io.DownloadManager;
import flipboard.model.FeedItem;
import flipboard.service.FLAdManager;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.lifecycle.ResponseSubscriber;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent.EventAction;
import flipboard.util.ColorParser;
import flipboard.util.VideoUtil;
import rx.Observable;

public class VideoAdItemView extends FLViewGroup implements FeedItemHolder {
    @Bind(R.id.promoted_label) FLTextView promotedLabel;
    @Bind(R.id.promoted_video_frame) FrameLayout videoFrame;
    @Bind(R.id.promoted_video_video_view) FLFlippableVideoView videoView;
    @Bind(R.id.promoted_video_text) LinearLayout videoText;
    @Bind(R.id.promoted_video_title) FLTextView title;
    @Bind(R.id.promoted_video_description) FLTextView description;
    @Bind(R.id.promoted_video_play_button) ImageView playButton;
    @Bind(R.id.promoted_video_progress_bar) ProgressBar progressBar;
    @Bind(R.id.promoted_video_fallback_image) FLImageView fallbackImage;

    Section section;
    FeedItem item;

    private boolean blend = false;

    public VideoAdItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VideoAdItemView(Context context) {
        this(context, null, 0);
    }

    public VideoAdItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        measureChildView(promotedLabel, widthMeasureSpec, heightMeasureSpec);

        // The frame is square and at most 80% of the height left under the label. For example,
        // height 1000 with a 100-high label gives 720. If the width is not larger than that, the
        // frame takes the full width instead, so a width of 600 gives a 600 square.
        int videoFrameAvailableHeight = heightSize - promotedLabel.getMeasuredHeight();
        int videoFrameSize = (int) (videoFrameAvailableHeight * 0.8);
        boolean isTabletSize = widthSize > videoFrameSize;
        if (!isTabletSize) { videoFrameSize = widthSize; }

        int exactVideoFrameWidthMeasureSpec = MeasureSpec.makeMeasureSpec(videoFrameSize, MeasureSpec.EXACTLY);
        int exactVideoFrameHeightMeasureSpec = MeasureSpec.makeMeasureSpec(videoFrameSize, MeasureSpec.EXACTLY);
        measureChildView(videoFrame, exactVideoFrameWidthMeasureSpec, exactVideoFrameHeightMeasureSpec);

        // The text block gets whatever height remains after the frame.
        int textHeight = videoFrameAvailableHeight - videoFrame.getMeasuredHeight();

        Resources res = getResources();
        int titleTextSize;
        int descriptionTextSize;
        int textHPadding;
        int textVPadding;
        // The wide ("tablet") case uses the small text sizes and paddings, since the text then
        // shares height with a large frame; the narrow case uses the normal ones.
        if (isTabletSize) {
            titleTextSize = res.getDimensionPixelSize(R.dimen.video_title_text_small);
            descriptionTextSize = res.getDimensionPixelSize(R.dimen.video_description_title_small);
            textHPadding = res.getDimensionPixelSize(R.dimen.video_horizontal_padding_small);
            textVPadding = res.getDimensionPixelSize(R.dimen.video_vertical_padding_small);
        } else {
            titleTextSize = res.getDimensionPixelSize(R.dimen.video_title_text_normal);
            descriptionTextSize = res.getDimensionPixelSize(R.dimen.video_description_title_normal);
            textHPadding = res.getDimensionPixelSize(R.dimen.video_horizontal_padding_normal);
            textVPadding = res.getDimensionPixelSize(R.dimen.video_vertical_padding_normal);
        }
        title.applyTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        description.applyTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionTextSize);
        videoText.setPadding(textHPadding, textVPadding, textHPadding, textVPadding);

        int exactVideoTextWidthMeasureSpec = widthMeasureSpec;
        // With UNSPECIFIED, the remaining height is only a hint, and the text block can measure
        // taller than the space left.
        int exactVideoTextHeightMeasureSpec = MeasureSpec.makeMeasureSpec(textHeight, MeasureSpec.UNSPECIFIED);
        measureChildView(videoText, exactVideoTextWidthMeasureSpec, exactVideoTextHeightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        // width is the right content edge: the view's width less the right padding.
        int width = r - l - paddingRight;

        // The three children stack top-down, each starting at the bottom of the one placed before
        // it.
        layoutChildFromTop(promotedLabel, 0, paddingLeft, width, 0);
        layoutChildFromTop(videoFrame, promotedLabel.getBottom(), paddingLeft, width, Gravity.CENTER);
        layoutChildFromTop(videoText, videoFrame.getBottom(), paddingLeft, width, Gravity.CENTER_VERTICAL);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        // Nothing is bound yet at this point, so this call returns early through the guard in
        // applyColors.
        applyColors();

        Observable<VideoPlayerEvent> obs = videoView.getVideoStateObservable();
        obs.subscribe(new ResponseSubscriber<VideoPlayerEvent>() {
            @Override
            public void onNext(VideoPlayerEvent event) {
                switch (event.state) {
                    // Playing, Paused and Stopped all show the play button and hide the progress
                    // bar; Preparing only reveals the progress bar.
                    case Playing:
                    case Paused:
                    case Stopped:
                        playButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        break;
                    case Preparing:
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                    // A player error is logged, and the poster image replaces the video.
                    case Error:
                        UsageReporter.logEvent(UsageEvent.EventAction.unwanted, "promoted_video_mediaplayer_error");
                        showFallback();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public final void bindItem(final Section section, final FeedItem item) {
        this.section = section;
        this.item = item;

        // Playback needs a video URL on the poster image. The file is played only when the
        // download is already ready, from its local cache file; every other case is logged and
        // falls back to the poster.
        if (this.item.posterImage != null && this.item.posterImage.videoURL != null) {
            Download download = DownloadManager.instance.requestDownload(this.item.posterImage.videoURL, false, false);
            if (download.isReady()) {
                videoView.setVideoUri(Uri.fromFile(download.cacheInfo.getFile()));
            } else {
                UsageReporter.logEvent(UsageEvent.EventAction.unwanted, "promoted_video_download_unavailable_while_showing");
                showFallback();
            }
        } else {
            UsageReporter.logEvent(UsageEvent.EventAction.unwanted, "promoted_video_null_while_showing");
            showFallback();
        }

        // Setting a listener makes the frame clickable, so taps on the frame go here and not to
        // the card's listener. Nothing happens when the item has no videoInfo.
        videoFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.videoInfo != null) {
                    FLAdManager.trackClick(item.videoInfo.clickValue, item.videoInfo.clickTrackingUrls);
                    VideoUtil.openVideo(getContext(), item.videoInfo);
                }
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is tracked before FLAdManager handles it for the ad, with the section
                // and the source URL.
                FLAdManager.trackClick(item.clickValue, item.clickTrackingUrls);
                FLAdManager.handleClick(getContext(), section, item.flintAd, item.sourceURL);
            }
        });

        // Called again now that item is set, so the guard no longer returns early.
        applyColors();
        title.setText(this.item.title);
        description.setText(this.item.description);
        setTag(item);

    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    public void setBlend(boolean blend) {
        this.blend = blend;
        applyColors();
    }

    private void showFallback() {
        // Without a poster image, only the visibility changes happen.
        if (item.posterImage != null) {
            fallbackImage.setImage(item.posterImage.mediumURL);
        }
        fallbackImage.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

    }

    private void applyColors() {
        // Returns early until views are bound and an item is set, because it is also reached from
        // onFinishInflate and setBlend before bindItem.
        if (item == null || title == null || description == null) { return; }

        int primaryTextColor;
        int backgroundColor;
        // Blend mode ignores the item's colors and uses dark text on a light background with the
        // title and body typefaces. Otherwise the item's textColor and backgroundColor strings are
        // parsed, and the headline and text typefaces are used.
        if (blend) {
            primaryTextColor = getResources().getColor(R.color.text_black);
            backgroundColor = getResources().getColor(R.color.background_light);
            title.setTypeface(FlipboardManager.instance.titleTypeface);
            description.setTypeface(FlipboardManager.instance.bodyTypeface);
        } else {
            primaryTextColor = ColorParser.parseColor(item.textColor);
            backgroundColor = ColorParser.parseColor(item.backgroundColor);
            title.setTypeface(FlipboardManager.instance.headlineTypeface);
            description.setTypeface(FlipboardManager.instance.textTypeface);
        }
        title.setTextColor(primaryTextColor);
        description.setTextColor(primaryTextColor);
        // The promoted label shares the text color, so it stays readable on either background.
        promotedLabel.setTextColor(primaryTextColor);

        setBackgroundColor(backgroundColor);
    }
}
