/*
 * Loads a remote image into a child FLBitmapView, showing a busy spinner while it downloads and a
 * tap-to-retry button when it fails. loadImage is the entry point: it drops any earlier download,
 * rewrites CDN URLs to the measured size, requests the download and attaches a listener whose
 * update callback routes each status to onDownloadResult, updateLoadingState or a fallback URL.
 * The fields imageUrl, image, focus, download and downloadListener are guarded by this view's
 * monitor, and UI work is posted to the main thread. Download priority follows the page's flip
 * offset through retryDelay and is recomputed on attach, on flip changes and on retry. Detaching
 * releases the download, and attaching with no download reloads the remembered URL.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.UsageKeys;
import flipboard.app.R;
import flipboard.app.flipping.FlipListener;
import flipboard.io.BitmapLoaders;
import flipboard.io.CachedImage;
import flipboard.io.CacheInfo;
import flipboard.io.Download;
import flipboard.io.DownloadListener;
import flipboard.io.DownloadManager;
import flipboard.io.NetworkManager;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.ViewUtils;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

/**
 * Implements FlipListener so that flip visibility and page offset can change the download
 * priority, the gif mode and the spinner.
 */
public class FLImageView extends FrameLayout implements FlipListener {
    public static Log log = Log.getLog("image");
    /**
     * Created lazily by the first developer overlay draw and then shared by every instance.
     */
    private static Paint debugPaint;
    /**
     * Kept so that reset can apply the same rounding to the bitmap view again.
     */
    private final boolean clipRound;
    /**
     * When set, Progress and Loading statuses do not raise the spinner, and updateBusy keeps it
     * hidden.
     */
    boolean disableLoadingView;
    boolean fade;
    /**
     * The pending request from loadImage. It is set to null without release once Ready hands it
     * over, and it is released by reset, by a newer load and by detach.
     */
    Download download;
    /**
     * Compared by identity in the Ready branch so that a callback from a replaced request is
     * dropped.
     */
    DownloadListener downloadListener;
    /**
     * The validated URL before any CDN rewrite. An equal URL makes loadImage do nothing, and
     * handleFailure compares the fallback with it.
     */
    String imageUrl;
    /**
     * When true, gif content goes to the bitmap view as a download instead of a decoded bitmap.
     */
    public boolean animatedGif;
    private FrameLayout busyContainer;
    /**
     * The wanted spinner state; updateBusy applies it on the main thread.
     */
    private boolean busyVisible;
    FLBusyView busyView;
    private Drawable placeholder;
    FLBitmapView bitmapView;
    /**
     * Only reset clears it in this class. While it is true, setListener answers at once with a
     * null image instead of storing the listener.
     */
    private boolean recycled;
    FrameLayout tapContainer;
    ImageButton tapButton;
    private boolean tapVisible;
    ImageLoadListener listener;
    /**
     * A value of -1 means no cap; onMeasure uses it to limit the height spec.
     */
    private int maxHeight;
    private boolean disableTapToDownload;
    /**
     * Set by a retry tap. It raises the priority on restricted networks, hides the tap button and
     * allows an error toast. It is cleared after a load, or after that toast.
     */
    boolean userRequested;
    private boolean allowAnimatedGif;
    private boolean busyBottomRight;
    PointF focus;
    Image image;

    public FLImageView(Context context) {
        this(context, (AttributeSet) null);
    }

    public FLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.maxHeight = -1;
        this.allowAnimatedGif = true;
        this.fade = true;
        bitmapView = new FLBitmapView(context, this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FLImageView);
        setPlaceholder(a.getDrawable(R.styleable.FLImageView_placeholder));
        bitmapView.setRecycle(a.getBoolean(R.styleable.FLImageView_recycle, false));
        fade = a.getBoolean(R.styleable.FLImageView_fade, true);
        bitmapView.setFade(fade);
        clipRound = a.getBoolean(R.styleable.FLImageView_clipRound, false);
        setClipRound(clipRound);
        // isInEditMode is checked before the preference lookup, so the layout editor never reaches
        // FlipboardManager.
        animatedGif = allowAnimatedGif && !isInEditMode() && FlipboardManager.instance.prefs.getBoolean("animate_gifs", UsageKeys.ANIMATE_GIFS_DEFAULT);
        String alignStr = a.getString(R.styleable.FLImageView_align);
        a.recycle();
        // Any align value other than "fit" or "fill" leaves the bitmap view's own default in
        // place.
        if (alignStr != null) {
            if (alignStr.equals("fit"))
                bitmapView.setAlign(Align.FIT);
            else if (alignStr.equals("fill"))
                bitmapView.setAlign(Align.FILL);
        }
        addView(bitmapView);
        // FrameLayout normally skips onDraw; the placeholder is painted there, so drawing must be
        // enabled.
        setWillNotDraw(false);
    }

    /**
     * Copies another view's configuration (placeholder, recycling, fade, align, preload, size,
     * clipping and id) but not its URL, image or download.
     */
    public FLImageView(Context context, FLImageView src) {
        super(context);
        this.maxHeight = -1;
        this.allowAnimatedGif = true;
        this.fade = true;
        bitmapView = new FLBitmapView(context, this);
        setPlaceholder(src.getPlaceholder());
        bitmapView.setRecycle(src.bitmapView.recycleBitmaps);
        bitmapView.setFade(src.fade);
        fade = src.fade;
        bitmapView.setAlign(src.getAlign());
        bitmapView.setAllowPreloadOnUIThread(src.bitmapView.allowPreloadOnUiThread);
        bitmapView.setSize(src.bitmapView.imageSize);
        clipRound = src.clipRound;
        setClipRound(clipRound);
        // Unlike the XML constructor, this one does not check edit mode before reading the
        // preference.
        animatedGif = allowAnimatedGif && FlipboardManager.instance.prefs.getBoolean("animate_gifs", UsageKeys.ANIMATE_GIFS_DEFAULT);
        setId(src.getId());
        addView(bitmapView);
        setWillNotDraw(false);
    }

    public void setBusyBottomRight(boolean busyBottomRight) {
        this.busyBottomRight = busyBottomRight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    /**
     * Returns null unless both original dimensions are positive. For example, an image with 0x600
     * gives null, so the bitmap view gets no size hint.
     */
    public synchronized Point getOriginalSize() {
        Image image = this.image;
        if (image != null) {
            if (image.original_width > 0 && image.original_height > 0)
                return new Point(image.original_width, image.original_height);
        }
        return null;
    }

    /**
     * A recycled view calls back at once with null and keeps no listener.
     */
    public void setListener(ImageLoadListener l) {
        if (recycled && l != null)
            l.onImageLoaded((CachedImage) null);
        else
            listener = l;
    }

    /**
     * Removes the listener before releasing, so the old download cannot call back into a cleared
     * view. The listener, the tap state and userRequested are left as they are.
     */
    public final synchronized void reset() {
        if (downloadListener != null) {
            download.removeListener(downloadListener);
            downloadListener = null;
        }
        if (download != null) {
            download.release();
            download = null;
        }
        imageUrl = null;
        image = null;
        focus = null;
        recycled = false;
        if (busyView != null) {
            busyView.setProgress(0);
            busyView.setVisibility(INVISIBLE);
        }
        setClipRound(clipRound);
        bitmapView.reset();
    }

    /**
     * A null image clears the view through loadImage(null, ...). Otherwise binding waits until the
     * view has a width, because the best-fit URL depends on the measured size.
     */
    public void setImage(final Image image) {
        if (image == null)
            loadImage(null, null, null, null);
        else if (getMeasuredWidth() > 0)
            bindImage(image);
        else
            // Through the main thread's queue: from Android 7 a view outside a window runs its
            // own posts only once attached, which a view drawn off screen never is.
            FlipboardManager.instance.postOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    bindImage(image);
                }
            });
    }

    /**
     * The smallest URL becomes the fallback. If it is the same as the best fit, handleFailure
     * finds them equal and does not retry.
     */
    private void bindImage(Image image) {
        String imageUrl = image.getBestFitUrl(getMeasuredWidth(), getMeasuredHeight());
        if (imageUrl == null)
            loadImage(null, null, null, null);
        else
            loadImage(imageUrl, image, image.getFocus(), image.getSmallestUrl());
    }

    public void setImage(String imageUrl) {
        loadImage(imageUrl, null, null, null);
    }

    public final void setSize(int width, int height) {
        bitmapView.setSize(new Point(width, height));
    }

    /**
     * Compared by identity. postInvalidate lets this be called from a background thread.
     */
    public synchronized void setPlaceholder(Drawable placeholder) {
        if (this.placeholder != placeholder) {
            this.placeholder = placeholder;
            postInvalidate();
        }
    }

    public Drawable getPlaceholder() {
        return placeholder;
    }

    public void setAlign(Align align) {
        bitmapView.setAlign(align);
    }

    public Align getAlign() {
        return bitmapView.getAlign();
    }

    public void setAllowPreloadOnUIThread(boolean allow) {
        bitmapView.setAllowPreloadOnUIThread(allow);
    }

    public void setBitmap(int resId) {
        bitmapView.setBitmap(resId);
    }

    public void setBitmap(Bitmap bitmap) {
        bitmapView.setBitmap(bitmap);
    }

    public void setRecycle(boolean recycle) {
        bitmapView.setRecycle(recycle);
    }

    public void setScaling(boolean scaling) {
        bitmapView.setScaling(scaling);
    }

    public RectF getImageRect() {
        return bitmapView.getImageRect();
    }

    public void setImageMatrix(Matrix matrix) {
        bitmapView.setImageMatrix(matrix);
    }

    public void setClipRound(boolean clipRound) {
        bitmapView.setClipRound(clipRound);
    }

    /**
     * Stored as well, because loadImage applies it again after each bitmap view reset.
     */
    public void setFade(boolean fade) {
        this.fade = fade;
        bitmapView.setFade(fade);
    }

    /**
     * Runs under the monitor because download callbacks read and replace the same fields. Passing
     * the URL already loaded does nothing, so callers that want a reload call reset first.
     */
    public final synchronized void loadImage(String imageUrl, Image image, PointF focus, final String fallbackUrl) {
        if (imageUrl != null) {
            // Any URL not starting with "http" (which includes https) is treated as null, so the
            // view is cleared.
            if (!imageUrl.startsWith("http")) {
                log.warning("invalid url: %s", imageUrl);
                imageUrl = null;
            }
        }
        // Null-aware inequality. Calling again with the same URL keeps the current image, focus
        // and download even if the other arguments differ.
        if (this.imageUrl == null ? imageUrl != null : !this.imageUrl.equals(imageUrl)) {
            bitmapView.reset();
            bitmapView.setFade(fade);
            this.imageUrl = imageUrl;
            this.image = image;
            this.focus = focus;
            // The old listener is removed before release, so a late status from the previous
            // request cannot land here.
            if (downloadListener != null) {
                download.removeListener(downloadListener);
                downloadListener = null;
            }
            if (download != null) {
                download.release();
                download = null;
            }
            if (imageUrl != null) {
                // The size hint comes from the image's original size, which is null when there is
                // no image or its size is unknown.
                bitmapView.setSize(getOriginalSize());
                String cdnHost = FlipboardManager.instance.getConfigSetting().FlipboardCDNHost;
                // Only URLs on the configured CDN host are normalized and sized; other URLs are
                // requested as given.
                if (cdnHost != null && imageUrl.contains(cdnHost)) {
                    imageUrl = FlipboardUtil.normalizeUrl(imageUrl, true);
                    int width = getMeasuredWidth();
                    int height = getMeasuredHeight();
                    // let the CDN crop and scale the image to the view's size
                    if (width > 0 && height > 0) {
                        // For a 300x200 view, both the thumbnail and the crop parts get 300 and
                        // 200.
                        imageUrl = String.format("%s?imageMogr2/thumbnail/!%dx%dr/gravity/Center/crop/%dx%d/format/webp", imageUrl, Integer.valueOf(width), Integer.valueOf(height), Integer.valueOf(width), Integer.valueOf(height));
                    }
                }
                log.debug("url: %s", imageUrl);
                // The request uses the rewritten URL, while this.imageUrl keeps the unrewritten
                // one for comparisons.
                download = DownloadManager.instance.requestDownload(imageUrl, false, false);
                downloadListener = new DownloadListener() {
                    @Override
                    public final void update(Object download, Object state, Object data) {
                        Download httpDownload = (Download) download;
                        Download.Status status = (Download.Status) state;
                        CacheInfo info = (CacheInfo) data;
                        // The listener sees every status before this view handles it.
                        if (listener != null)
                            listener.onDownloadStatus(status);
                        switch (status) {
                            case Progress:
                                if (!disableLoadingView && busyView != null) {
                                    // Progress is read now, so the posted runnable shows the value
                                    // as of this update.
                                    final float progress = httpDownload.progress;
                                    FlipboardManager.instance.postOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            busyView.setProgressPercent(progress);
                                        }
                                    });
                                }
                                break;
                            case NotFound:
                                // The bitmap is cleared and the spinner turned off without a tap
                                // button, then the fallback is tried.
                                onDownloadResult(null, false);
                                handleFailure();
                                break;
                            case Ready:
                                // Under the monitor, only the current listener claims the result.
                                // Setting download to null hands the finished download over, so
                                // reset and detach will not release it a second time.
                                synchronized (FLImageView.this) {
                                    httpDownload.removeListener(this);
                                    if (downloadListener == this) {
                                        downloadListener = null;
                                        FLImageView.this.download = null;
                                    } else {
                                        return;
                                    }
                                }
                                String contentType = info.getMimeType();
                                // With gif animation on, the bitmap is cleared and the download
                                // itself goes to the bitmap view.
                                if (animatedGif && contentType != null && contentType.equals("image/gif")) {
                                    onDownloadResult(null, false);
                                    bitmapView.setDownloadAndSize(httpDownload, getOriginalSize());
                                } else if (contentType == null || contentType.startsWith("image/")) {
                                    // Images over 10485760 bytes (10 MiB) are not decoded; they
                                    // end with the tap-to-retry state and give the download back.
                                    if (info.getLength() > 10485760) {
                                        httpDownload.release();
                                        onDownloadResult(null, true);
                                    } else
                                        onDownloadResult(BitmapLoaders.instance.load(httpDownload, !bitmapView.getScaling()), false);
                                } else {
                                    // Non-image content is released and ends in the tap-to-retry
                                    // state.
                                    log.warning("bad image content type: %s, %s", contentType, info);
                                    httpDownload.release();
                                    onDownloadResult(null, true);
                                }
                                break;
                            case Failed:
                                // Failed turns off the spinner, shows the tap button and then
                                // tries the fallback.
                                updateLoadingState(false, true);
                                handleFailure();
                                break;
                            case Paused:
                                // Paused shows the tap button but neither tries the fallback nor
                                // reports a failure.
                                updateLoadingState(false, true);
                                break;
                            // Timeout is handled the same way as Failed.
                            case Timeout:
                                updateLoadingState(false, true);
                                handleFailure();
                                break;
                            case Loading:
                                if (!disableLoadingView)
                                    updateLoadingState(true, false);
                                break;
                            // Other statuses raise the spinner state, and updateBusy still hides
                            // it when disableLoadingView is set.
                            default:
                                status.toString();
                                updateLoadingState(true, false);
                        }
                    }

                    // The fallback reload passes null as its own fallback, so a second failure
                    // reaches the else branch instead of looping.
                    private void handleFailure() {
                        if (fallbackUrl != null && !fallbackUrl.equals(FLImageView.this.imageUrl)) {
                            log.warning("Downloading main image failed (%s), trying alternative (%s)", FLImageView.this.imageUrl, fallbackUrl);
                            FlipboardManager.instance.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadImage(fallbackUrl, FLImageView.this.image, FLImageView.this.focus, null);
                                }
                            });
                        } else {
                            // With no fallback left, the listener is told. A toast appears only
                            // after a retry tap, and its text depends on whether the network is
                            // connected.
                            if (FLImageView.this.listener != null)
                                FLImageView.this.listener.onDownloadFailed();
                            if (userRequested) {
                                if (NetworkManager.instance.isConnected())
                                    ToastUtil.showError(getContainingActivity(), getContext().getString(R.string.download_failed));
                                else
                                    ToastUtil.showError(getContainingActivity(), getContext().getString(R.string.network_not_available));
                                userRequested = false;
                            }
                        }
                    }
                };
                download.addListener(downloadListener);
                // The priority is set from the page offset the bitmap view holds now.
                if (downloadListener != null)
                    downloadListener.setPriority(retryDelay(bitmapView.flipOffset));
            }
        }
    }

    /**
     * Maps a flip offset to the value given to setPriority. Integer.MIN_VALUE (window not visible)
     * gives 1. On a restricted network the result is 2, or 100 for a user retry on the current
     * page. Otherwise offset 0 gives 100, 3 gives 97 and 95 gives 10 (the floor), while -1 gives
     * 92 and -5 gives 100.
     */
    private int retryDelay(int flipOffset) {
        if (flipOffset == Integer.MIN_VALUE)
            return 1;
        else if (NetworkManager.instance.isNetworkRestricted()) {
            if (userRequested && flipOffset == 0)
                return 100;
            return 2;
        } else if (flipOffset < 0)
            return Math.max(10, 90 - flipOffset * 2);
        else
            return Math.max(10, 100 - flipOffset);
    }

    /**
     * Focus and original size are set only when both a bitmap and an image are present; a null
     * bitmap clears the view. The bitmap is set on the main thread, and loadingFailed decides
     * whether the tap button appears.
     */
    private synchronized void onDownloadResult(final CachedImage cachedImage, boolean loadingFailed) {
        final Point originalSize;
        focus = null;
        if (cachedImage != null && image != null) {
            originalSize = getOriginalSize();
            if (image != null)
                focus = image.getFocus();
        } else
            originalSize = null;
        FlipboardManager.instance.postOnMainThread(new Runnable() {
            @Override
            public final void run() {
                bitmapView.setBitmapFocused(cachedImage, focus, originalSize);
            }
        });
        updateLoadingState(false, loadingFailed);
    }

    /**
     * Acts only on changes. The spinner update is posted only for the current page (offset 0);
     * attach and flip changes call updateBusy for the other cases.
     */
    private synchronized void updateLoadingState(boolean loading, boolean tapToRetry) {
        if (busyVisible != loading) {
            busyVisible = loading;
            if (bitmapView.flipOffset == 0)
                FlipboardManager.instance.runOnUiThread(new Runnable() {
                    public final void run() {
                        updateBusy();
                    }
                });
        }
        if (tapVisible != tapToRetry) {
            tapVisible = tapToRetry;
            FlipboardManager.instance.runOnUiThread(new Runnable() {
                public final void run() {
                    updateTap();
                }
            });
        }
    }

    /**
     * Sizes are turned into dp first and must both be over 60. For example, a view 80dp by 40dp is
     * not large.
     */
    private boolean isLargeView(int width, int height) {
        width = ViewUtils.pxToDp(width, getContext());
        height = ViewUtils.pxToDp(height, getContext());
        return width > 60 && height > 60;
    }

    /**
     * Must run on the main thread. The spinner container is created the first time it is needed
     * and added after the bitmap view, so it draws on top.
     */
    final synchronized void updateBusy() {
        if (!isInEditMode())
            FlipboardManager.checkMainThread("FLImageView:updateBusy");
        if (busyVisible && bitmapView.flipOffset == 0 && !disableLoadingView) {
            if (busyView == null) {
                busyContainer = new FrameLayout(getContext());
                busyView = new FLBusyView(getContext(), null, android.R.style.Widget_Holo_Light_ProgressBar_Large);
                busyContainer.addView(busyView);
                addView(busyContainer);
            } else if (busyView.getVisibility() != VISIBLE)
                busyView.setVisibility(VISIBLE);
        } else if (busyView != null && busyView.getVisibility() == VISIBLE)
            busyView.setVisibility(INVISIBLE);
    }

    /**
     * The button shows only while tapVisible is true, tapping is enabled and no retry was
     * requested. It is built on first use and later hidden with GONE and disabled, so it no longer
     * takes taps.
     */
    final synchronized void updateTap() {
        if (!isInEditMode())
            FlipboardManager.checkMainThread("FLImageView:updateTap");
        if (!disableTapToDownload && tapVisible && !userRequested) {
            if (tapButton == null) {
                tapContainer = new FrameLayout(getContext());
                tapButton = new ImageButton(getContext());
                tapButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
                tapButton.setBackgroundResource(0);
                tapButton.setImageResource(R.drawable.image_load_button);
                tapButton.setFocusable(false);
                tapContainer.addView(tapButton);
                addView(tapContainer);
                tapButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only logs diagnostics before the retry.
                        if (tapContainer.getParent() != null) {
                            int index = ((FrameLayout) tapContainer.getParent()).indexOfChild(tapContainer);
                            log.info("TapView visibility is " + tapButton.getVisibility() + " the index in parent is " + index);
                        }
                        retryDownload();
                    }
                });
            } else if (tapButton.getVisibility() != VISIBLE) {
                tapButton.setVisibility(VISIBLE);
                tapButton.setEnabled(true);
                tapButton.setClickable(true);
            }
        } else if (tapButton != null && tapButton.getVisibility() == VISIBLE) {
            tapButton.setVisibility(GONE);
            tapButton.setEnabled(false);
            tapButton.setClickable(false);
        }
    }

    /**
     * Does not restart the request. It marks it as user-requested and reapplies the priority,
     * which on a restricted network at offset 0 goes from 2 to 100. The button hides on the next
     * updateTap call.
     */
    final synchronized void retryDownload() {
        if (NetworkManager.instance.isConnected()) {
            userRequested = true;
            if (downloadListener != null)
                downloadListener.setPriority(retryDelay(bitmapView.flipOffset));
        } else
            ToastUtil.showError(getContainingActivity(), getContext().getString(R.string.network_not_available));

    }

    /**
     * The overlay containers are measured as squares. The spinner is 30dp when the view is large
     * or its shorter side is over 75dp, and 15dp otherwise. The tap button is 33sp, doubled when
     * both sides exceed five times that: at 33px, a 200x200 view gets 66.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (busyContainer != null) {
            int size = ViewUtils.pxToDp(Math.min(width, height), getContext());
            size = ViewUtils.dpToPx(isLargeView(width, height) || size > 75 ? 30 : 15, getContext());
            busyContainer.measure(
                    MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
            );
        }
        if (tapContainer != null) {
            int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 33, getContext().getResources().getDisplayMetrics());
            if (width > dp * 5 && height > dp * 5)
                dp *= 2;
            tapContainer.measure(
                    MeasureSpec.makeMeasureSpec(dp, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(dp, MeasureSpec.EXACTLY)
            );
        }
        // For example, maxHeight 400 with an EXACTLY 600 spec becomes AT_MOST 400. An UNSPECIFIED
        // spec is always capped.
        if (maxHeight >= 0 && (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || height > maxHeight)) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        bitmapView.measure(widthMeasureSpec, heightMeasureSpec);
        // This view takes the bitmap view's measured size as its own.
        setMeasuredDimension(bitmapView.getMeasuredWidth(), bitmapView.getMeasuredHeight());
    }

    /**
     * The bitmap view fills the whole view. The spinner is centred, or placed 10px from the
     * bottom-right corner, and shows determinate progress only on large views. The tap button is
     * centred and loses its icon when it does not fit.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int measuredWidth;
        bitmapView.layout(0, 0, width, height);
        if (busyView != null) {
            measuredWidth = busyContainer.getMeasuredWidth();
            if (!busyBottomRight) {
                l = width / 2 - measuredWidth / 2;
                t = height / 2 - measuredWidth / 2;
            } else {
                l = width - (measuredWidth + 10);
                t = height - (measuredWidth + 10);
            }
            busyContainer.layout(l, t, l + measuredWidth, t + measuredWidth);
            busyView.setIndeterminate(!isLargeView(width, height));
        }
        if (tapButton != null) {
            measuredWidth = tapContainer.getMeasuredWidth();
            int anX = width / 2 - measuredWidth / 2;
            int anY = height / 2 - measuredWidth / 2;
            tapContainer.layout(anX, anY, anX + measuredWidth, anY + measuredWidth);
            if (measuredWidth > width || measuredWidth > height)
                tapButton.setImageResource(0);
        }
    }

    /**
     * Forwards to the listener and clears userRequested, so a later failure does not toast until
     * the user taps again.
     */
    public void onBitmapLoaded(CachedImage cachedImage) {
        if (listener != null)
            listener.onImageLoaded(cachedImage);
        userRequested = false;
    }

    /**
     * onDraw runs before the children draw, so the placeholder sits underneath. It shows while the
     * bitmap fades in, while there is no image, and under FIT to fill the letterbox areas.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (placeholder != null && (bitmapView.getAlpha() < 1 || !bitmapView.hasImage() || getAlign() == Align.FIT)) {
            placeholder.setBounds(0, 0, getWidth(), getHeight());
            placeholder.draw(canvas);
        }
    }

    /**
     * Refreshes the flip state and the priority. If detach released the download and the view has
     * a size, the remembered URL is loaded again; reset comes first because loadImage ignores an
     * equal URL. The fallback URL is not kept.
     */
    @Override
    protected synchronized void onAttachedToWindow() {
        super.onAttachedToWindow();
        bitmapView.onFlipStateChanged(true, getPageOffset());
        if (bitmapView.flipOffset == 0)
            updateBusy();
        if (downloadListener != null)
            downloadListener.setPriority(retryDelay(bitmapView.flipOffset));
        if (download == null) {
            if (getWidth() > 0 && getHeight() > 0)
                if (image != null || imageUrl != null) {
                    String url = imageUrl;
                    Image img = image;
                    PointF fc = focus;
                    reset();
                    loadImage(url, img, fc, null);
                }
        }
        updateTap();
    }

    /**
     * Keeps imageUrl, image and focus, so the next attach can reload them.
     */
    @Override
    protected synchronized void onDetachedFromWindow() {
        if (downloadListener != null) {
            download.removeListener(downloadListener);
            downloadListener = null;
        }
        if (download != null) {
            download.release();
            download = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Developer overlay, shown only in developer mode with the selection preference on. It is
     * drawn after the children so it appears on top: the view size, then the image's debug lines,
     * then layer and scaled sizes on the next two lines.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isInEditMode() || !FlipboardManager.instance.developerMode || image == null)
            return;
        if (bitmapView.hasImage()) {
            if (FlipboardManager.instance.prefs.getBoolean("enable_image_selection_overlay", false)) {
                float density = getResources().getDisplayMetrics().density;
                if (debugPaint == null) {
                    debugPaint = new Paint();
                    debugPaint.setTextSize(10 * density);
                    debugPaint.setColor(0xff00ffff);
                    debugPaint.setShadowLayer(5, 3, 3, 0xff000000);
                }
                int width = getMeasuredWidth();
                int height = getMeasuredHeight();
                Context context = getContext();
                boolean isLarge = width >= ViewUtils.dpToPx(133.33f, context);
                int padding = ViewUtils.dpToPx(isLarge ? 33.33f : 8, context);
                float x = padding;
                float y = padding;
                canvas.drawText("V: " + width + "x" + height, x, y, debugPaint);
                float lineSpacing = debugPaint.descent() - debugPaint.ascent();
                for (String s : image.getDebugString().split("\n")) {
                    y += lineSpacing;
                    canvas.drawText(s, x, y, debugPaint);
                }
                if (bitmapView.layerSize != null) {
                    canvas.drawText("A: " + bitmapView.layerSize.x + "x" + bitmapView.layerSize.y, x, y + lineSpacing, debugPaint);
                }
                if (bitmapView.scaledSize != null) {
                    canvas.drawText("Sc: " + bitmapView.scaledSize.x + "x" + bitmapView.scaledSize.y, x, y + lineSpacing + lineSpacing, debugPaint);
                }
            }
        }
    }

    /**
     * A change to the gif preference forces a full reload in the new mode. A hidden page gets
     * priority 5; a visible page gets retryDelay(offset).
     */
    @Override
    public final synchronized void onFlipStateChanged(boolean visible, int offset) {
        boolean nowAnimated = allowAnimatedGif && FlipboardManager.instance.prefs.getBoolean("animate_gifs", UsageKeys.ANIMATE_GIFS_DEFAULT);
        if (nowAnimated != animatedGif) {
            animatedGif = nowAnimated;
            PointF fc = focus;
            String url = imageUrl;
            Image img = image;
            reset();
            loadImage(url, img, fc, null);
        }
        if (downloadListener != null)
            downloadListener.setPriority(visible ? retryDelay(offset) : 5);
        bitmapView.onFlipStateChanged(visible, offset);
        updateBusy();
    }

    /**
     * Returns Integer.MIN_VALUE when the window is not visible; retryDelay maps that to 1.
     */
    public int getPageOffset() {
        if (getWindowVisibility() != VISIBLE)
            return Integer.MIN_VALUE;
        else
            return ContainerView.getPageOffset(this);
    }

    public void setDisableLoadingView(boolean disableLoadingView) {
        this.disableLoadingView = disableLoadingView;
    }

    public void setDisableTapToDownload(boolean disableTapToDownload) {
        this.disableTapToDownload = disableTapToDownload;
    }

    FlipboardActivity getContainingActivity() {
        return (FlipboardActivity) ViewUtils.findActivity(getContext());
    }

    /**
     * Turning this off stops gif animation at once. Turning it back on takes effect at the next
     * onFlipStateChanged, which then reloads the image.
     */
    public void setAllowAnimatedGif(boolean allowAnimatedGif) {
        this.allowAnimatedGif = allowAnimatedGif;
        animatedGif &= allowAnimatedGif;
    }

    /**
     * How an {@link FLImageView} places its image: FIT shows all of it letterboxed, FILL crops it
     * around its focus point to cover the view.
     */
    public enum Align {
        FIT,
        FILL
    }
}
