/*
 * Draws one image for an FLImageView owner, either a still CachedImage or an animated Movie
 * decoded from a Download. Still images go from setBitmapFocused to loadBitmapAsync, which runs
 * computeDisplayBitmap on the BitmapLoaders handler to crop or scale the source into layerBitmap;
 * onDraw paints that layer, and onBitmapReady tells the owner once per set image. Movies go from
 * setDownloadAndSize through createMovieTask and startMovieLoad to an AsyncTask that decodes or
 * reuses a cached Movie and hands it to setMovie on the main thread. Flip callbacks keep
 * flipOffset, visible and flipping current, and these gate loading and playback. reset bumps
 * loadCounter so that results of earlier loads are dropped.
 */
package flipboard.gui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.animation.DecelerateInterpolator;

import flipboard.analytics.UsageReporter;
import flipboard.app.flipping.FlipListener;
import flipboard.app.flipping.FlipPage3;
import flipboard.app.flipping.FlipUtil;
import flipboard.io.BitmapLoaders;
import flipboard.io.CacheInfo;
import flipboard.io.CachedImage;
import flipboard.io.Download;
import flipboard.service.CrashContext;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Observer;
import flipboard.toolbox.ToolboxUtils;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent.EventAction;
import flipboard.util.Callback2;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.hockeyapp.android.ExceptionHandler;

public class FLBitmapView extends ContainerView implements FlipListener, Observer {
    public static Log log = Log.getLog("image");
    /**
     * Default focus, as fractions of the slack that FILL crops away: x 0.5 centres horizontally
     * and y 0.3 keeps the crop nearer the top.
     */
    static final PointF defaultFocus = new PointF(0.5f, 0.3f);
    /**
     * Shared by all instances for direct bitmap draws; the static block sets filtering and
     * dithering on it.
     */
    static final Paint bitmapPaint = new Paint();
    /**
     * Holds at most 3 decoded movies keyed by their Download, through soft references the
     * collector may clear; the movie task prunes cleared entries before each put.
     */
    static final LruCache<Download, Reference<Movie>> movieCache = new LruCache<>(3);
    // Pages within this distance of the current one start loading their movie
    private static final int movieLoadDistance;
    /**
     * When set, onDetachedFromWindow passes both images to BitmapLoaders.recycle before releasing
     * them.
     */
    boolean recycleBitmaps;
    /**
     * One-shot request, consumed by the next draw of a ready layer; setMovie clears it.
     */
    boolean fadeIn;
    /**
     * Replaced by a fresh flag in each setDownloadAndSize; startMovieLoad sets it and
     * onPostExecute clears it, so only one task run is in flight per flag.
     */
    AtomicBoolean movieLoading;
    public boolean attached;
    /**
     * While non-null, the content is handled as a movie: onDraw draws no still layer and
     * onFlipStateChanged takes the movie branch.
     */
    Download download;
    int screenWidth;
    int screenHeight;
    Movie movie;
    /**
     * Source dimensions recorded by computeDisplayBitmap; the same Point is reused.
     */
    Point layerSize;
    /**
     * Intrinsic content size that drives onMeasure and the movie's scaling in onDraw.
     */
    Point imageSize;
    /**
     * Generation number: reset increments it, and the movie task compares it against the value it
     * captured so stale results are discarded.
     */
    AtomicInteger loadCounter;
    /**
     * Source image this view holds a reference to and releases when it is replaced or the view
     * detaches.
     */
    private CachedImage bitmap;
    /**
     * Image actually drawn: a crop or scale of bitmap, or an acquired reference to bitmap itself.
     */
    private CachedImage layerBitmap;
    /**
     * Region of layerBitmap to draw; destRect is where it lands in view coordinates. Both are set
     * by computeDisplayBitmap.
     */
    private Rect srcRect;
    private FLImageView.Align align;
    private FLImageView imageView;
    private RectF destRect;
    /**
     * False after attaching or a temporary detach and true after any onDraw, so the first draw
     * after attaching never fades in.
     */
    private boolean drawn;
    private TimeInterpolator fadeInterpolator = new DecelerateInterpolator();
    /**
     * Brackets the fade with FlipUtil.beginAnimation and endAnimation, and drops the hardware
     * layer added for the fade whether the animation ends or is cancelled.
     */
    private final Animator.AnimatorListener fadeListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            FlipUtil.beginAnimation();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            applyLayerType(FLBitmapView$LayerType.none);
            FlipUtil.endAnimation();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            super.onAnimationCancel(animation);
            applyLayerType(FLBitmapView$LayerType.none);
            FlipUtil.endAnimation();
        }
    };
    /**
     * Where the whole uncropped image would fall in view coordinates, exposed through
     * getImageRect.
     */
    private RectF imageRect;
    /**
     * onDraw paints overlayRect with this paint over the image, but only when both are non-null.
     */
    private Paint overlayPaint;
    private RectF overlayRect;
    private PointF focusPoint;
    /**
     * Marks that the parent FlipPage3 was asked to refresh for the current movie; cleared on
     * detach. flipRegistered tracks the FlipUtil listener separately so it is never added or
     * removed twice.
     */
    private boolean registeredForFlips;
    /**
     * Clock base for playback in elapsed-realtime milliseconds; movieTime is the last frame
     * position and stays frozen while flipping.
     */
    private long movieStart;
    private int movieTime;
    private Drawable foreground;
    private Matrix imageMatrix;
    /**
     * Rebuilt after each completed run because an AsyncTask can execute only once.
     */
    private AsyncTask<Object, Object, Object> movieTask;
    /**
     * When set, the layer is painted through a BitmapShader into a rounded rect instead of being
     * drawn directly.
     */
    boolean clipRound;
    /**
     * Lets onDraw decode a not-yet-ready layer synchronously instead of waiting for the handler.
     */
    boolean allowPreloadOnUiThread;
    private float roundRadius;
    /**
     * The clip paint, matrix and rects are reused by each computeDisplayBitmap run to avoid
     * allocating.
     */
    private final Paint clipPaint = new Paint();
    private final Matrix clipMatrix = new Matrix();
    private final RectF clipRectF = new RectF();
    private final RectF clipSrcRect = new RectF();
    // Largest bitmap size accepted by the last hardware accelerated canvas
    private static int maxLayerWidth;
    /**
     * Static and shared by all instances; both stay zero until the first hardware accelerated
     * draw, so before that the size test in computeDisplayBitmap always pre-scales.
     */
    private static int maxLayerHeight;
    private boolean scaling;
    /**
     * Page distance from the current flip page; Integer.MIN_VALUE means unknown and fails the
     * range checks in loadBitmapAsync and setDownloadAndSize.
     */
    protected int flipOffset;
    /**
     * True from a flipStarted message until reanimateMovie runs; while set, onDraw keeps movieTime
     * fixed.
     */
    private boolean flipping;
    private boolean flipRegistered;
    /**
     * Set once the owner has been notified for the current bitmap, so onBitmapReady posts at most
     * once until setBitmapFocused clears it.
     */
    private boolean bitmapPosted;

    static {
        bitmapPaint.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        // Gives 1 on API 16 and later, so both neighbouring pages preload; on older devices only
        // the current page loads.
        movieLoadDistance = Build.VERSION.SDK_INT >= 16 ? 1 : 0;
    }

    /**
     * Starts with FILL alignment, pre-scaling on and an unknown flip offset; setWillNotDraw(false)
     * makes sure onDraw is called.
     */
    public FLBitmapView(Context context, FLImageView imageView) {
        super(context);
        flipOffset = Integer.MIN_VALUE;
        align = FLImageView.Align.FILL;
        scaling = true;
        loadCounter = new AtomicInteger();
        this.imageView = imageView;
        setWillNotDraw(false);
    }

    public void setAllowPreloadOnUIThread(boolean allowPreloadOnUIThread) {
        allowPreloadOnUiThread = allowPreloadOnUIThread;
    }

    public void setRecycle(boolean recycleBitmaps) {
        this.recycleBitmaps = recycleBitmaps;
    }

    public void setAlign(FLImageView.Align align) {
        this.align = align;
    }

    public FLImageView.Align getAlign() {
        return align;
    }

    public void setClipRound(boolean clipRound) {
        this.clipRound = clipRound;
    }

    public void setScaling(boolean scaling) {
        this.scaling = scaling;
    }

    public boolean getScaling() {
        return scaling;
    }

    /**
     * Set the matrix applied when drawing. Note that the matrix will be
     * combined with this views transform matrix; an identity matrix clears it.
     *
     * @param imageMatrix a matrix mapping the bitmap into the view
     */
    public synchronized void setImageMatrix(Matrix imageMatrix) {
        // An identity matrix is turned into null, so identity and "no matrix" compare equal below
        // and onDraw skips the concat.
        if (imageMatrix != null && imageMatrix.isIdentity()) {
            imageMatrix = null;
        }
        // Updates only on a real change, by reference or by matrix content, and stores a copy so
        // that later changes to the caller's matrix do not affect drawing.
        if (this.imageMatrix != imageMatrix
                && (this.imageMatrix == null || imageMatrix == null || !this.imageMatrix
                        .equals(imageMatrix))) {
            this.imageMatrix = imageMatrix != null ? new Matrix(imageMatrix) : null;
            postInvalidate();
        }
    }

    public RectF getImageRect() {
        return imageRect;
    }

    @Override
    public synchronized void setForeground(Drawable foreground) {
        if (this.foreground != foreground) {
            this.foreground = foreground;
            this.postInvalidate();
        }
    }

    @Override
    public Drawable getForeground() {
        return foreground;
    }

    public final void reset() {
        // Incrementing first makes any movie task already in flight discard its result.
        loadCounter.incrementAndGet();
        setBitmapFocused(null, null, null);
        clipPaint.setShader(null);

        movie = null;
        download = null;
        applyLayerType(FLBitmapView$LayerType.none);
        imageSize = null;
        // cancel(true) means onPostExecute is skipped, so the cancelled task does not rebuild
        // itself.
        if (movieTask != null) {
            movieTask.cancel(true);
            movieTask = null;
        }
    }

    public void setBitmap(int resource) {
        // Wraps the resource or raw Bitmap as a CachedImage from BitmapLoaders, then takes the
        // same path as a CachedImage.
        setBitmap(BitmapLoaders.instance.fromResource(resource));
    }

    public void setBitmap(Bitmap bitmap) {
        setBitmap(BitmapLoaders.instance.fromBitmap(bitmap));
    }

    public void setBitmap(CachedImage bitmap) {
        setBitmapFocused(bitmap, null, null);
    }

    public synchronized final void setBitmapFocused(CachedImage newBitmap, PointF focusPoint, Point size) {
        FlipboardManager.checkMainThread("FLBitmapView:setBitmap");

        // The same instance is a no-op, which avoids releasing an image that is still in use.
        if (bitmap == newBitmap) {
            log.info("setBitmap 0x%08x, do nothing, %s", hashCode(), newBitmap);
            return;
        }

        // The layer was derived from the old source, so it is released as well before the new
        // image is taken.
        if (bitmap != null) {
            bitmap.release();
            bitmap = null;
        }

        if (layerBitmap != null) {
            layerBitmap.release();
            layerBitmap = null;
        }

        bitmap = newBitmap;
        this.focusPoint = focusPoint != null ? focusPoint : defaultFocus;
        // The image's own size wins; the caller's size, which may be null, is used only when no
        // image is given.
        setSize(bitmap != null ? new Point(bitmap.getWidth(), bitmap.getHeight()) : size);
        bitmapPosted = false;

        // With no image the view just redraws empty; otherwise loadBitmapAsync decides, from
        // flipOffset, whether to build the layer now.
        if (bitmap == null) {
            postInvalidate();
        } else {
            loadBitmapAsync();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int wmode = MeasureSpec.getMode(widthMeasureSpec);
        int hmode = MeasureSpec.getMode(heightMeasureSpec);

        // When both modes are EXACTLY the spec sizes are used as given; the branch below fits the
        // known image aspect ratio.
        if (wmode != MeasureSpec.EXACTLY || hmode != MeasureSpec.EXACTLY) {
            if (!isInEditMode() && FlipboardManager.instance.debugMode) {
                if (imageSize == null || imageSize.x == 0 || imageSize.y == 0) {
                    System.err.println("ImageView was measured before setting how big it was be");
                }
            }

            // With an unknown or zero image size there is no aspect ratio, so the spec sizes are
            // used as they are.
            if (imageSize == null || imageSize.x == 0 || imageSize.y == 0) {
                setMeasuredDimension(width, height);
                return;
            }

            // We need to decide how to fit the image; check this based on which dimension is capped.
            float floatWidth = imageSize.x;
            float floatHeight = imageSize.y;
            float aspectRatio = floatWidth / floatHeight;

            // Fixed width: for example a 400x300 image (aspect 1.333) with width 200 and height
            // AT_MOST 500 gives a fitted height of 150, so 200x150.
            if (wmode == MeasureSpec.EXACTLY) {
                // The width is fixed, derive the height from the aspect ratio
                int fittedHeight = (int) (width / aspectRatio);
                if (hmode != MeasureSpec.EXACTLY) {
                    if (hmode == MeasureSpec.AT_MOST) {
                        height = Math.min(height, fittedHeight);
                    } else {
                        height = fittedHeight;
                    }
                }
            } else if (wmode == MeasureSpec.AT_MOST) {
                // With a fixed height, the width follows the aspect ratio but never exceeds the
                // allowed maximum.
                if (hmode == MeasureSpec.EXACTLY) {
                    width = (int) Math.min(width, height * aspectRatio);
                } else if (hmode == MeasureSpec.AT_MOST) {
                    // Both bounded: an image that fits keeps its natural size; otherwise it is
                    // shrunk by the larger ratio, so 800x400 into 400x400 gives ds 2 and 400x200.
                    if (height > imageSize.y && width > imageSize.x) {
                        width = imageSize.x;
                        height = imageSize.y;
                    } else {
                        float ds = Math.max(floatWidth / width, floatHeight / height);
                        width = (int) (floatWidth / ds);
                        height = (int) (floatHeight / ds);
                    }
                } else {
                    // Unspecified height: it is derived entirely from the width and the aspect
                    // ratio.
                    height = (int) (width / aspectRatio);
                }
            } else {
                // Width unspecified: the height is capped at the image's natural height, and the
                // width follows from the aspect ratio.
                if (hmode != MeasureSpec.EXACTLY) {
                    if (hmode == MeasureSpec.AT_MOST) {
                        height = Math.min(height, imageSize.y);
                    } else {
                        height = imageSize.y;
                    }
                }

                width = (int) (height * aspectRatio);
            }
            setMeasuredDimension(width, height);
        } else {
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The layer was sized for the old bounds, so it is discarded whenever the layout changes.
        if (changed) {
            if (layerBitmap != null) {
                layerBitmap.release();
                layerBitmap = null;
            }
        }

        // Passing the on-screen state through onFlipStateChanged rebuilds the layer for the new
        // size while keeping the current flipOffset.
        if (changed && bitmap != null) {
            boolean backwards = FlipboardUtil.isOnScreen(this);
            onFlipStateChanged(backwards, flipOffset);
        }
    }

    @Override
    protected synchronized void onAttachedToWindow() {
        attached = true;
        // Only movie content needs flip events; the parent FlipPage3 is marked for refresh once
        // per load.
        if ((movie != null || download != null) && !registeredForFlips) {
            registeredForFlips = true;
            if (!flipRegistered) {
                FlipUtil.addListener(this);
                flipRegistered = true;
            }
            FlipboardUtil.withParentOfType(this, FlipPage3.class, new Callback2() {
                @Override
                public void invoke(Object a) {
                    ((FlipPage3) a).needsRefresh = true;
                }
            });
        }
        // Screen size is used by onDraw to refuse hardware layers larger than the screen.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        drawn = false;

        super.onAttachedToWindow();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        drawn = false;
    }

    @Override
    protected synchronized void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
        // The offset is unknown again, so loads stay off until a new flip state arrives.
        flipOffset = Integer.MIN_VALUE;
        registeredForFlips = false;

        // When recycleBitmaps is set, each image is recycled before it is released; both fields
        // end up null, so a later setBitmapFocused starts from nothing.
        if (layerBitmap != null) {
            if (recycleBitmaps) {
                BitmapLoaders.instance.recycle(layerBitmap);
            }
            layerBitmap.release();
            layerBitmap = null;
        }
        if (bitmap != null) {
            if (recycleBitmaps) {
                BitmapLoaders.instance.recycle(bitmap);
            }
            bitmap.release();
            bitmap = null;
        }
        if (flipRegistered) {
            FlipUtil.removeListener(this);
            flipRegistered = false;
        }
    }

    @Override
    public final void update(Object source, Object msg, Object arg) {
        FlipUtil.FlippingMessages message = (FlipUtil.FlippingMessages) msg;
        if (message == FlipUtil.FlippingMessages.flipStarted) {
            if (!flipping) {
                flipping = true;
            }
        } else if (message == FlipUtil.FlippingMessages.flipsIdle) {
            FlipboardManager.instance.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (flipOffset == 0 && visible) {
                        reanimateMovie();
                    }
                }
            });
        }
    }

    boolean visible;

    @Override
    public final synchronized void onFlipStateChanged(boolean direction, int newOffset) {
        flipOffset = newOffset;
        visible = direction;
        if (direction) // flip visible/invisible handling
        {
            if (download == null) {
                loadBitmapAsync();
            } else {
                if (flipOffset == 0) {
                    reanimateMovie();
                    if (movie != null && movie.duration() > 0) {
                        invalidate();
                    }
                }

                // make sure that the movie does not start loading too early.
                if (Math.abs(newOffset) <= movieLoadDistance) {
                    if (newOffset == 0) {
                        startMovieLoad();
                    } else {
                        FlipboardManager.instance.postDelayed(500, new Runnable() {
                            @Override
                            public void run() {
                                if (flipOffset >= -movieLoadDistance && flipOffset <= movieLoadDistance) {
                                    startMovieLoad();
                                }
                            }
                        });
                    }
                } else {
                    movie = null;
                    if (flipRegistered) {
                        FlipUtil.removeListener(this);
                        flipRegistered = false;
                    }
                    applyLayerType(FLBitmapView$LayerType.none);
                }
            }
        } else {
            // An invisible view drops its movie; it is decoded again (or fetched from movieCache)
            // on the next visible load.
            movie = null;
        }
    }

    /**
     * Runs on the BitmapLoaders handler through loadBitmapAsync. It returns the existing layer
     * when there is one or nothing to compute; otherwise it picks srcRect and destRect for the
     * alignment, crops or scales the source, and stores and returns the new layer.
     */
    final synchronized CachedImage computeDisplayBitmap() {
        if (bitmap == null || layerBitmap != null) {
            return layerBitmap;
        }

        int width = getWidth() - (getPaddingLeft() + getPaddingRight());
        int height = getHeight() - (getPaddingTop() + getPaddingBottom());
        // The view is not laid out yet, so no layer can be sized.
        if (width <= 0 || height <= 0) {
            return layerBitmap;
        }

        int srcW = bitmap.getWidth();
        int srcH = bitmap.getHeight();
        if (layerSize == null) {
            layerSize = new Point(srcW, srcH);
        } else {
            layerSize.set(srcW, srcH);
        }

        // These defaults draw the whole source into the whole content area; alignments other than
        // FILL and FIT keep them.
        srcRect = new Rect(0, 0, srcW, srcH);
        destRect = new RectF(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);

        switch (align) {
            case FILL: {
                // FILL crops the wider axis. For example, 400x200 into 100x100 gives rw 200 and
                // rwx 100 at focus 0.5, so srcRect spans x 100..300 and imageRect spans -50..150.
                if ((float) srcW / srcH > (float) width / height) {
                    int rw = width * srcH / height;
                    int rwx = (int) Math.max(0, Math.min(srcW - rw, (srcW - rw) * focusPoint.x));
                    srcRect = new Rect(rwx, 0, rw + rwx, srcH);
                    imageRect = new RectF(-srcRect.left * height / srcH, getPaddingTop(), (-srcRect.left + srcW) * height / srcH,
                            height + getPaddingTop());
                } else {
                    // Taller source: the height is cropped using focus.y. For example, 100x400
                    // into 100x100 gives rh 100 and rhy 300*0.3=90, so srcRect spans y 90..190.
                    int rh = height * srcW / width;
                    int rhy = (int) Math.max(0,
                            Math.min(srcH - rh, (srcH - rh) * focusPoint.y));
                    srcRect = new Rect(0, rhy, srcW, rh + rhy);
                    imageRect = new RectF(getPaddingLeft(), -srcRect.top * width / srcW, getPaddingLeft() + width,
                            width * (-srcRect.top + srcH) / srcW);
                }
                break;
            }
            case FIT:
            {
                // FIT letterboxes: it scales by the tighter axis and centres on the other, inside
                // the padding. For example, 100x200 in 300x300 gives focus 1.5, tw 150, px 75.
                boolean div = (float) srcW / srcH < (float) width / height;
                if (div) {
                    float focus = (float) height / srcH;
                    int tw = (int) (srcW * focus);
                    int px = getPaddingLeft() + (width - tw) / 2;
                    destRect = new RectF(px, getPaddingTop(), px + focus * srcW, height + getPaddingTop());
                } else {
                    float focus = (float) width / srcW;
                    int th = (int) (srcH * focus);
                    int py = getPaddingTop() + (height - th) / 2;
                    destRect = new RectF(getPaddingLeft(), py, width + getPaddingLeft(), py + focus * srcH);
                }
                // FIT never crops, so the whole image lies exactly in destRect.
                imageRect = new RectF(destRect);
                break;
            }

            default:
                break;
        }

        CachedImage scaledBitmap = layerBitmap;

        // Pre-scale or crop the source when it is much larger than the destination
        if (scaling || srcW > maxLayerWidth || srcH > maxLayerHeight) {
            // When not downscaling, the region is cropped at scale 1 only if it has over 50000
            // more pixels than the target; for example, 300x300 into 300x100 differs by 60000.
            if (srcRect.width() <= destRect.width()) {
                float areaDifference = srcRect.width() * srcRect.height() - destRect.width() * destRect.height();
                if (areaDifference > 50000) {
                    // bitmap is replaced by an acquired reference before cropping; the crop starts
                    // at the origin, so srcRect is moved to 0,0.
                    bitmap = BitmapLoaders.instance.acquire(bitmap);
                    scaledBitmap = bitmap.crop(srcRect, 1f);
                    srcRect = new Rect(0, 0, srcRect.width(), srcRect.height());
                }
            } else {
                // Downscales to the target width, for example an 800 wide region into 200 gives a
                // scale of 0.25; if crop returns null, srcRect keeps indexing the source.
                float scale = destRect.width() / srcRect.width();
                bitmap = BitmapLoaders.instance.acquire(bitmap);
                scaledBitmap = bitmap.crop(srcRect, scale);
                if (scaledBitmap != null) {
                    srcRect = new Rect(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());
                }
            }
        }

        layerBitmap = scaledBitmap;
        // With no crop, the layer is an acquired reference to the source itself, which matches the
        // unchanged srcRect.
        if (scaledBitmap == null) {
            layerBitmap = scaledBitmap = BitmapLoaders.instance.acquire(bitmap);
        }

        if (scaledBitmap != null) {
            if (scaledSize == null) {
                scaledSize = new Point(scaledBitmap.getWidth(), scaledBitmap.getHeight());
            } else {
                scaledSize.set(scaledBitmap.getWidth(), scaledBitmap.getHeight());
            }

            // The shader maps srcRect onto destRect with CENTER fit, and onDraw fills clipRectF, a
            // destRect-sized rect at the origin, with a radius equal to its smaller side.
            if (clipRound) {
                float x = destRect.width();
                float y = destRect.height();

                clipRectF.set(0, 0, x, y);
                roundRadius = Math.min(x, y);

                clipSrcRect.set(srcRect);
                clipMatrix.reset();
                clipMatrix.setRectToRect(clipSrcRect, destRect, Matrix.ScaleToFit.CENTER);
                BitmapShader shader = new BitmapShader(scaledBitmap.getBitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                shader.setLocalMatrix(clipMatrix);

                clipPaint.setAntiAlias(true);
                clipPaint.setShader(shader);
            }

            // Passes the source, not the layer; onBitmapReady ignores it unless it is decoded and
            // nothing has been posted yet.
            onBitmapReady(bitmap);
        }

        return scaledBitmap;
    }

    Point scaledSize;

    private synchronized void loadBitmapAsync() {
        // Builds a layer only for pages from 4 before to 6 after the current one, and only while
        // no decoded layer exists; otherwise it just tries to notify the owner with the current
        // layer.
        if (!isInEditMode() && flipOffset >= -4 && flipOffset <= 6 && (layerBitmap == null || !layerBitmap.isReady())) {
            BitmapLoaders.instance.handler.post(new Runnable() {
                @Override
                public void run() {
                    CachedImage rescale = computeDisplayBitmap();
                    if (rescale != null) {
                        // getBitmap forces the decode here, off the main thread, before the redraw
                        // is requested.
                        rescale.getBitmap();
                        postInvalidate();
                        onBitmapReady(rescale);
                    }
                }
            });
        } else {
            onBitmapReady(layerBitmap);
        }
    }

    /**
     * Starts the movie task; compareAndSet makes sure only one run is in flight per movieLoading
     * flag.
     */
    final void startMovieLoad() {
        // Does nothing before setDownloadAndSize has created the task and flag, or while a run is
        // still in flight.
        if (movieTask != null && movieLoading != null && movieLoading.compareAndSet(false, true)) {
            FlipboardUtil.executeTask(movieTask);
        }
    }

    public final boolean hasImage() {
        // True once a decoded layer or a movie is available.
        return (layerBitmap != null && layerBitmap.isReady()) || movie != null;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Records the canvas limits in the static fields, so the next computeDisplayBitmap in any
        // instance knows the largest layer it may draw.
        if (canvas.isHardwareAccelerated()) {
            maxLayerWidth = canvas.getMaximumBitmapWidth();
            maxLayerHeight = canvas.getMaximumBitmapHeight();
        }

        // The matrix is applied to the canvas before any content, so it affects the movie and the
        // still layer alike.
        if (imageMatrix != null && !imageMatrix.isIdentity()) {
            Matrix matrix = canvas.getMatrix();
            matrix.preConcat(imageMatrix);
            canvas.setMatrix(matrix);
        }
        if (movie != null) {
            if (movie.duration() > 0) {
                long time = SystemClock.elapsedRealtime();
                if (!flipping) {
                    // Position within the loop: with a duration of 1000 and movieStart 0, a time
                    // of 2350 gives frame 350. During flips, movieTime keeps its last value.
                    movieTime = (int) ((time - movieStart) % movie.duration());
                }
                movie.setTime(movieTime);

                // The next frame, about 44 ms later, is scheduled only on the visible current page
                // while it is not flipping.
                boolean nextFrame = flipOffset == 0 && visible && !flipping;
                if (nextFrame) {
                    postInvalidateDelayed(44);
                }
            }
            // Center the movie and scale it according to the alignment
            canvas.save();
            // The movie is centred at its natural size and then scaled about its centre; for a
            // 100x100 movie in a 200x100 view, FIT uses 1 and any other alignment uses 2.
            if (imageSize != null && imageSize.x > 0 && imageSize.y > 0) {
                float scaleX = getWidth() / (float) imageSize.x;
                float scaleY = getHeight() / (float) imageSize.y;
                canvas.translate((getWidth() - imageSize.x) / 2, (getHeight() - imageSize.y) / 2);

                float scale;
                if (align == FLImageView.Align.FIT) {
                    scale = Math.min(scaleX, scaleY);
                } else {
                    scale = Math.max(scaleX, scaleY);
                }

                movie.width();
                canvas.scale(scale, scale, imageSize.x / 2, imageSize.y / 2);
            }
            movie.draw(canvas, 0, 0);
            canvas.restore();
        } else if (download == null) {
            /*
            only fade in when the view has been drawn before and is on the current page.
             */
            try {
                // optionally decode the layer on the ui thread
                if (allowPreloadOnUiThread && layerBitmap != null && !layerBitmap.isReady()) {
                    // Decodes synchronously on this thread and notifies the owner at once.
                    layerBitmap.getBitmap();
                    onBitmapReady(layerBitmap);
                }
                if (layerBitmap != null && layerBitmap.isReady()) {
                    if (fadeIn) {
                        fadeIn = false;
                        // Fades only on the current page of a hardware canvas after an earlier
                        // draw; the hardware layer is added only when the view fits the screen,
                        // and oversized requests are reported instead.
                        if (drawn && flipOffset == 0 && canvas.isHardwareAccelerated()) {
                            if (getWidth() <= screenWidth && getHeight() <= screenHeight) {
                                applyLayerType(FLBitmapView$LayerType.hardware);
                            } else if (FlipboardManager.instance.debugMode) {
                                ExceptionHandler.saveException(new RuntimeException("Tried to set huge layer"), new CrashContext() {
                                    @Override
                                    public String getDescription() {
                                        return "Request size for layer was " + getWidth() + "x" + getHeight() 
                                                + "\nScreen is  " + screenWidth + "x" + screenHeight;
                                    }
                                });
                            } else {
                                UsageReporter.logEvent(UsageEvent.EventAction.unwanted, "bitmap_bigger_than_screen");
                            }

                            // Starts transparent and animates to opaque over 300 ms; fadeListener
                            // then removes the layer.
                            setAlpha(0f);
                            animate().alpha(1f).setDuration(300).setInterpolator(fadeInterpolator)
                                    .setListener(fadeListener);
                        }
                    }

                    if (clipRound) {
                        canvas.drawRoundRect(clipRectF, roundRadius, roundRadius, clipPaint);
                    } else {
                        layerBitmap.draw(canvas, srcRect, destRect, bitmapPaint);
                    }
                } else if (layerBitmap != null) {
                    loadBitmapAsync();
                }

                if (foreground != null) {
                    // The foreground always covers the full view bounds and is drawn over the
                    // image.
                    foreground.setBounds(0, 0, getWidth(), getHeight());
                    foreground.draw(canvas);
                }

                if (overlayRect != null && overlayPaint != null) {
                    canvas.drawRect(overlayRect, overlayPaint);
                }
            } catch (RuntimeException exc) {
                // A RuntimeException about a recycled bitmap is logged and ignored for this frame;
                // any other is rethrown.
                if (exc.getMessage() != null && exc.getMessage().contains("recycled bitmap")) {
                    Log.main.debug("%-E", exc);
                } else {
                    throw exc;
                }
            }
        }
        // Set even when nothing was painted, which makes the next ready draw eligible to fade.
        drawn = true;
    }

    final synchronized void onBitmapReady(final CachedImage bitmap) {
        // A null or undecoded image, or an image already posted for this bitmap, is ignored.
        if (bitmap == null || !bitmap.isReady() || bitmapPosted) {
            return;
        }

        bitmapPosted = true;
        // The owner is always called on the main thread, whichever thread became ready first.
        FlipboardManager.instance.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                pushBitmapToView(bitmap);
            }
        });
    }

    protected final void pushBitmapToView(CachedImage bitmap) {
        imageView.onBitmapLoaded(bitmap);
    }

    @Override
    public boolean isOpaque() {
        return false;
    }

    @Override
    public void postInvalidate() {
        // A NullPointerException from the framework call is logged instead of propagated.
        try {
            super.postInvalidate();
        } catch (NullPointerException err) {
            Log.main.warning("%-e", err);
        }
    }

    void setFade(boolean fade) {
        fadeIn = fade;
    }

    /**
     * Main thread only; a new layout is requested only when the size really changes, compared by
     * value.
     */
    void setSize(Point point) {
        FlipboardManager.checkMainThread("FLBitmapView:setSize");

        if (!ToolboxUtils.objectsEqual(point, imageSize)) {
            imageSize = point;
            requestLayout();
        }
    }

    void setMovie(Movie newMovie) {
        FlipboardManager.checkMainThread("FLBitmapView:setMovie");

        // A movie needs flip events to pause and resume; the listener is added only while
        // attached.
        if (!flipRegistered && attached) {
            FlipUtil.addListener(this);
            flipRegistered = true;
        }
        movie = newMovie;
        movie.setTime(0);

        // imageSize follows the movie's real dimensions; a mismatch with the announced size is
        // also logged as an unwanted event.
        if (imageSize == null) {
            imageSize = new Point(movie.width(), movie.height());
            requestLayout();
        } else if (imageSize.x != movie.width() || imageSize.y != movie.height()) {
            imageSize = new Point(movie.width(), movie.height());
            requestLayout();
            UsageReporter.logEvent(UsageEvent.EventAction.unwanted, "wrong_image_size_gif");
        }

        // Movies never fade in, and the view uses a software layer while one is shown.
        fadeIn = false;
        applyLayerType(FLBitmapView$LayerType.software);

        // Notifies the owner with the current still bitmap, which may be null.
        pushBitmapToView(bitmap);
    }

    private void applyLayerType(FLBitmapView$LayerType type) {
        int layerType = LAYER_TYPE_NONE;
        switch (type) {
            case software:
                layerType = LAYER_TYPE_SOFTWARE;
                break;
            case hardware:
                layerType = LAYER_TYPE_HARDWARE;
                break;
            default:
                break;
        }
        // setLayerType is called only when the type actually changes.
        if (layerType != getLayerType()) {
            setLayerType(layerType, null);
        }
    }

    final void setDownloadAndSize(Download d, Point s) {
        // A fresh flag per download lets the new task start even if an earlier run never cleared
        // its flag.
        movieLoading = new AtomicBoolean();
        download = d;
        imageSize = s;
        createMovieTask();
        if (attached) {
            // Starts at once only for the current page or the page after it; pages before wait for
            // onFlipStateChanged.
            if (flipOffset >= 0 && flipOffset <= movieLoadDistance) {
                startMovieLoad();
            }

            if (!registeredForFlips) {
                registeredForFlips = true;
                FlipboardUtil.withParentOfType(this, FlipPage3.class, new Callback2() {
                    @Override
                    public void invoke(Object a) {
                        ((FlipPage3) a).needsRefresh = true;
                    }
                });
            }
        }
    }

    final void createMovieTask() {
        // Each task loads for the download current when it runs, skipping the work if a movie is
        // already set, and captures loadCounter so a reset in the meantime discards the result.
        movieTask = new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                final FLBitmapView view = FLBitmapView.this;
                final int loadCount = view.loadCounter.get();
                final Download currentDownload = view.download;
                if (currentDownload != null && view.movie == null) {
                    // A soft reference may have been cleared, which counts as a cache miss.
                    Reference<Movie> ref = movieCache.get(currentDownload);
                    Movie movie = ref != null ? ref.get() : null;
                    if (movie == null) {
                        CacheInfo i = currentDownload.cacheInfo;
                        try {
                            byte[] d = i.readBytes();
                            // Null bytes give a length of 0.
                            movie = Movie.decodeByteArray(d, 0, d != null ? d.length : 0);
                            // Entries whose movie has been collected are removed under the cache
                            // lock before the new one is added.
                            synchronized (movieCache) {
                                LinkedList<Download> toRemove = new LinkedList<>();
                                for (Download key : movieCache.snapshot().keySet()) {
                                    if (movieCache.get(key).get() == null) {
                                        toRemove.add(key);
                                    }
                                }
                                for (Download key : toRemove) {
                                    movieCache.remove(key);
                                }
                                movieCache.put(currentDownload, new SoftReference<>(movie));
                            }
                        } catch (IOException err) {
                            log.error("%-e", err);
                            movie = null;
                        } catch (OutOfMemoryError err) {
                            log.error("%-e", err);
                            movie = null;

                            BitmapLoaders.instance.trimMemory(0);
                            // give up loading it as a movie, try and load it as a bitmap
                            view.download = null;
                            FlipboardManager.instance.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.setBitmap(BitmapLoaders.instance.load(currentDownload, false));
                                }
                            });
                        }
                    }

                    // The generation is checked here and again on the main thread, because reset
                    // may run between the two.
                    if (movie != null && view.loadCounter.get() == loadCount) {
                        final Movie ready = movie;
                        FlipboardManager.instance.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (view.loadCounter.get() == loadCount) {
                                    // A zero duration means a single frame, so the content is
                                    // shown as a still bitmap and download is cleared.
                                    if (ready.duration() > 0) {
                                        view.setMovie(ready);
                                    } else if (currentDownload != null) {
                                        view.setBitmap(BitmapLoaders.instance.load(currentDownload, false));
                                        view.download = null;
                                    }
                                }
                            }
                        });
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Rebuilds the task, since an AsyncTask runs once, and clears the loading flag so
                // startMovieLoad can run again.
                if (!isCancelled()) {
                    invalidate();
                    createMovieTask();

                    if (!movieLoading.getAndSet(false)) {
                        log.debug("Done loading movie, but according to the boolean we were already done");
                    }
                }
            }
        };
    }

    /**
     * Runs only after a flip froze playback. It moves movieStart so that the clock resumes at
     * movieTime: with a duration of 1000, now 5300 and movieTime 200, movieStart becomes 100, and
     * (5300-100)%1000 is 200.
     */
    final void reanimateMovie() {
        FlipboardManager.checkMainThread("FlBitmapView:reanimateMovie");
        if (flipping) {
            flipping = false;
            if (movie != null) {
                movieStart = (int) (SystemClock.elapsedRealtime() % movie.duration()) - movieTime;
                invalidate();
            }
        }
    }

}
