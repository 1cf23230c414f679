package flipboard.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;

/**
 * An image counted by reference and decoded when first needed: from a cached download file, an app
 * resource or a bitmap. Whoever gets one from {@link BitmapLoaders} (or {@link #crop}) holds one
 * reference and gives it back with {@link #release()}; {@link BitmapLoaders#acquire} adds one.
 * When the last one goes the decoded pixels are kept by BitmapLoaders for reuse, or freed at once
 * if {@link BitmapLoaders#recycle} was asked for. The width and height are those of the decoded
 * bitmap.
 */
public final class CachedImage {
    final BitmapLoaders loaders;
    final String key;
    final File file;
    final int resource;
    final int sampleSize;
    final boolean ownsBitmap;
    private Bitmap bitmap;
    private int width;
    private int height;
    /**
     * The creator holds the first reference.
     */
    int refCount = 1;
    boolean recycle;

    CachedImage(BitmapLoaders loaders, String key, File file, int resource, int sampleSize, int width, int height) {
        this.loaders = loaders;
        this.key = key;
        this.file = file;
        this.resource = resource;
        this.sampleSize = sampleSize;
        this.width = width;
        this.height = height;
        // The image decoded its bitmap itself, so the bitmap is its own to free.
        this.ownsBitmap = true;
    }

    CachedImage(BitmapLoaders loaders, Bitmap bitmap, boolean ownsBitmap) {
        this.loaders = loaders;
        this.key = null;
        this.file = null;
        this.resource = 0;
        this.sampleSize = 1;
        this.bitmap = bitmap;
        this.width = bitmap == null ? 0 : bitmap.getWidth();
        this.height = bitmap == null ? 0 : bitmap.getHeight();
        this.ownsBitmap = ownsBitmap;
    }

    public synchronized int getWidth() {
        return width;
    }

    public synchronized int getHeight() {
        return height;
    }

    /**
     * There is an image to show: it has a size or a bitmap.
     */
    public synchronized boolean isAvailable() {
        // A size known from the header counts as available before any decoding.
        return bitmap != null || (width > 0 && height > 0);
    }

    /**
     * The pixels are decoded and can be drawn without waiting.
     */
    public synchronized boolean isReady() {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * The bitmap if it is decoded already, else null.
     */
    public synchronized Bitmap peekBitmap() {
        return isReady() ? bitmap : null;
    }

    /**
     * The bitmap, decoded on the calling thread when needed; null when it cannot be decoded.
     */
    public synchronized Bitmap getBitmap() {
        // An image made from a bitmap has no key, file or resource to decode from, so its bitmap
        // is returned as it stands.
        if (isReady() || (key == null && bitmap != null)) {
            return bitmap;
        }
        // Pixels kept from an earlier release are reused and taken out of the cache, so only this
        // image holds them.
        Bitmap decoded = key == null ? null : loaders.takeKept(key);
        if (decoded == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding uses the same sample as the key, so kept and decoded bitmaps have the same
            // size.
            options.inSampleSize = sampleSize;
            try {
                if (file != null) {
                    decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                } else if (resource != 0) {
                    decoded = BitmapFactory.decodeResource(loaders.resources(), resource, options);
                }
            } catch (OutOfMemoryError e) {
                BitmapLoaders.log.warning("out of memory decoding %s", key);
                // All kept pixels are freed so a later decode has room; this call still returns
                // null.
                loaders.trimMemory(0);
            }
        }
        if (decoded != null) {
            bitmap = decoded;
            // The size becomes the decoded one, which can differ slightly from the estimate made
            // in load.
            width = decoded.getWidth();
            height = decoded.getHeight();
        } else {
            BitmapLoaders.log.warning("could not decode %s", key);
        }
        return decoded;
    }

    /**
     * A copy scaled to the given size.
     */
    public Bitmap getScaledBitmap(int scaledWidth, int scaledHeight, boolean filter) {
        Bitmap source = getBitmap();
        // The copy belongs to the caller; this image keeps its source.
        return source == null ? null : Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, filter);
    }

    /**
     * A new image holding the given part of this one, scaled by the factor; the caller holds its
     * reference. The part is kept inside the image. Null when this image cannot be decoded.
     */
    public CachedImage crop(Rect part, float scale) {
        Bitmap source = getBitmap();
        if (source == null) {
            return null;
        }
        Rect r = new Rect(part);
        // The part is clipped to the bitmap; a part outside it gives null.
        if (!r.intersect(0, 0, source.getWidth(), source.getHeight()) || r.isEmpty()) {
            return null;
        }
        Matrix matrix = null;
        if (scale != 1f) {
            matrix = new Matrix();
            matrix.setScale(scale, scale);
        }
        Bitmap cropped = Bitmap.createBitmap(source, r.left, r.top, r.width(), r.height(), matrix, true);
        // createBitmap may hand back the source itself when the part is the whole image at scale
        // 1. The new image then does not own it, so recycling the crop cannot free this image's
        // pixels.
        return new CachedImage(loaders, cropped, cropped != source);
    }

    /**
     * Draws the src part of the image into dst.
     */
    public void draw(Canvas canvas, Rect src, RectF dst, Paint paint) {
        Bitmap b = getBitmap();
        if (b != null) {
            canvas.drawBitmap(b, src, dst, paint);
        }
    }

    /**
     * Gives back one reference; see the class comment for what the last one does.
     */
    public void release() {
        // Work on the cache happens after this image's lock is left, so that lock is never held
        // while the cache runs.
        Bitmap freed = null;
        boolean keep = false;
        synchronized (this) {
            // An extra release is logged and ignored, so the count never goes below zero.
            if (refCount <= 0) {
                BitmapLoaders.log.warning("release of a released image: %s", this);
                return;
            }
            if (--refCount == 0 && bitmap != null) {
                freed = bitmap;
                // An image without a key could never be found again, so its pixels are not kept.
                keep = !recycle && key != null;
                bitmap = null;
            }
        }
        if (freed != null) {
            if (keep) {
                loaders.keep(key, freed);
            } else if (recycle && ownsBitmap) {
                freed.recycle();
            }
        }
    }

    @Override
    public String toString() {
        return "CachedImage[" + (key != null ? key : "bitmap") + ", " + width + "x" + height + ", refs=" + refCount + "]";
    }
}
