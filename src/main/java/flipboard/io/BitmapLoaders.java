package flipboard.io;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.util.LruCache;

import flipboard.app.FlipboardApplication;
import flipboard.util.Log;

/**
 * Makes {@link CachedImage}s and keeps the pixels of released ones, up to an eighth of the heap,
 * so that showing the same image again needs no decoding. {@link #handler} runs decoding work off
 * the main thread.
 */
public final class BitmapLoaders {
    static final Log log = Log.getLog("bitmaps");

    public static final BitmapLoaders instance = new BitmapLoaders();

    public final Handler handler;
    private final LruCache<String, Bitmap> kept;

    private BitmapLoaders() {
        // Background priority keeps decoding from competing with the main thread.
        HandlerThread thread = new HandlerThread("bitmap-loader", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        handler = new Handler(thread.getLooper());
        // The capacity is in bytes: an eighth of the maximum heap, capped at Integer.MAX_VALUE. A
        // 256 MB heap keeps up to 32 MB.
        kept = new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Sizes are in bytes, to match the capacity.
                return value.getByteCount();
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // Evicted pixels belong to no image any more; taken ones are in use again.
                if (evicted) {
                    oldValue.recycle();
                }
            }
        };
    }

    Resources resources() {
        // Falls back to the system resources when the application object is not set; app resources
        // cannot be loaded then.
        return FlipboardApplication.instance != null ? FlipboardApplication.instance.getResources() : Resources.getSystem();
    }

    /**
     * The image of a finished download, or an image with nothing to show when the download has no
     * cached file. Unless fullSize is set the image is decoded at a lower resolution when it is
     * at least twice the size of the screen in both directions.
     */
    public CachedImage load(Download download, boolean fullSize) {
        CacheInfo info = download.cacheInfo;
        if (info == null || info.getFile() == null) {
            // With no file, no resource and a 0 by 0 size, this image is not available and
            // getBitmap gives null.
            return new CachedImage(this, download.url, null, 0, 1, 0, 0);
        }
        int w = info.getWidth();
        int h = info.getHeight();
        // The index may not know the size (-1). Then only the file header is read, without
        // decoding pixels; an unreadable file leaves -1.
        if (w <= 0 || h <= 0) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(info.getFile().getAbsolutePath(), bounds);
            w = bounds.outWidth;
            h = bounds.outHeight;
        }
        int sample = 1;
        if (!fullSize && w > 0 && h > 0) {
            DisplayMetrics metrics = resources().getDisplayMetrics();
            int screen = Math.max(metrics.widthPixels, metrics.heightPixels);
            // The sample doubles while halving again still leaves both sides at least a screen.
            // For a 1920 px screen and an 8000x6000 image: 4000x3000 fits, so sample 2; 2000x1500
            // does not, so the loop stops at 2.
            while (w / (sample * 2) >= screen && h / (sample * 2) >= screen) {
                sample *= 2;
            }
        }
        // The sample is part of the key, so decodings of one url at different sizes are kept
        // apart.
        String key = download.url + "#" + sample;
        // Unknown sizes (-1) become 0.
        return new CachedImage(this, key, info.getFile(), 0, sample, Math.max(0, w / sample), Math.max(0, h / sample));
    }

    /**
     * The image of an app resource.
     */
    public CachedImage fromResource(int resource) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources(), resource, bounds);
        return new CachedImage(this, "resource:" + resource, null, resource, 1, Math.max(0, bounds.outWidth),
                Math.max(0, bounds.outHeight));
    }

    /**
     * An image of the caller's bitmap; it is freed only if {@link #recycle} is asked for.
     */
    public CachedImage fromBitmap(Bitmap bitmap) {
        // The image has no key, so its bitmap is never kept for reuse.
        return new CachedImage(this, bitmap, true);
    }

    /**
     * Adds a reference to the image and returns it.
     */
    public CachedImage acquire(CachedImage image) {
        if (image != null) {
            // Locks the image, as CachedImage's own methods do, so the count cannot race a
            // release.
            synchronized (image) {
                image.refCount++;
            }
        }
        return image;
    }

    /**
     * Frees the image's pixels when its last reference goes, instead of keeping them for reuse.
     */
    public void recycle(CachedImage image) {
        if (image != null) {
            synchronized (image) {
                image.recycle = true;
            }
        }
    }

    /**
     * Frees kept pixels until at most the given number of bytes are kept.
     */
    public void trimMemory(int maxBytes) {
        // A negative size is treated as zero, which frees everything kept.
        kept.trimToSize(Math.max(maxBytes, 0));
    }

    void keep(String key, Bitmap bitmap) {
        // A recycled bitmap cannot be drawn again, so it is not kept.
        if (!bitmap.isRecycled()) {
            kept.put(key, bitmap);
        }
    }

    Bitmap takeKept(String key) {
        // The bitmap is removed rather than read, so it passes to one image and leaves the cache's
        // byte count. Its entryRemoved call is not an eviction, so it is not recycled.
        return kept.remove(key);
    }
}
