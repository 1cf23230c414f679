/*
 * Drawable that requests a download of a URL when it is created and draws nothing until the bitmap
 * arrives. On Ready, the download listener loads the bitmap and posts to the main thread. There
 * the bitmap is stored, the bounds are set to its size, the paint gets an anti-aliased shader of
 * it, and the drawable asks to be redrawn. draw fills with that shader paint, or draws a circle of
 * half the bounds width when circular is set. Until the bitmap arrives, the intrinsic size is -1
 * and the opacity is translucent.
 */
package flipboard.gui;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import flipboard.io.BitmapLoaders;
import flipboard.io.Download;
import flipboard.io.DownloadListener;
import flipboard.io.DownloadManager;
import flipboard.service.FlipboardManager;

public final class UrlDrawable extends Drawable {
    /**
     * Assigned on the main thread once the bitmap has loaded; null means nothing is drawn.
     */
    Bitmap bitmap;
    private boolean circular;
    Paint paint;

    public UrlDrawable(String url) {
        this.paint = new Paint();
        final Download download = DownloadManager.instance.requestDownload(url, false, false);
        // The listener stays attached until the download settles as ready, timed out, failed or
        // not found; any other status leaves it in place.
        download.addListener(new DownloadListener() {
            @Override
            public final void update(Object sender, Object status, Object extra) {
                switch ((Download.Status) status) {
                    case Ready:
                        // The bitmap is loaded here, before posting, so only the finished bitmap
                        // is handed to the main thread.
                        final Bitmap downloadedBitmap = BitmapLoaders.instance.load(download, false).getBitmap();
                        // The fields and the shader are changed on the main thread, where draw
                        // reads them.
                        FlipboardManager.instance.postOnMainThread(new Runnable() {
                            @Override
                            public final void run() {
                                FlipboardManager.trace("UrlDrawable:handleDownloadedBitmap");
                                UrlDrawable.this.bitmap = downloadedBitmap;
                                // Bounds are reset to the bitmap's own size, so bitmapRect and
                                // boundsRect match below and the matrix stays at identity scale.
                                // Example: a 64x48 bitmap gives bounds 0,0,64,48.
                                UrlDrawable.this.setBounds(0, 0, downloadedBitmap.getWidth(), downloadedBitmap.getHeight());
                                RectF bitmapRect = new RectF(0.0f, 0.0f, (float) downloadedBitmap.getWidth(), (float) downloadedBitmap.getHeight());
                                RectF boundsRect = new RectF(0.0f, 0.0f, (float) UrlDrawable.this.getBounds().width(), (float) UrlDrawable.this.getBounds().height());
                                Matrix matrix = new Matrix();
                                matrix.setRectToRect(bitmapRect, boundsRect, Matrix.ScaleToFit.CENTER);
                                // CLAMP repeats the edge pixels if the bounds later grow past the
                                // bitmap.
                                Shader bitmapShader = new BitmapShader(downloadedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                                bitmapShader.setLocalMatrix(matrix);
                                UrlDrawable.this.paint.setAntiAlias(true);
                                UrlDrawable.this.paint.setShader(bitmapShader);
                                // invalidateSelf asks the drawable's callback, if one is set, to
                                // redraw it.
                                UrlDrawable.this.invalidateSelf();
                            }
                        });
                        // Falls through: the listener is removed once the download has settled.
                    case Timeout:
                    case Failed:
                    case NotFound:
                        download.removeListener(this);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public final void draw(Canvas canvas) {
        if (hasBitmap()) {
            if (this.circular) {
                // The circle is centred in the bounds with a radius of half the width, e.g. 64x48
                // bounds give centre 32,24 and radius 32.
                canvas.drawCircle(((float) getBounds().width()) / 2.0f, ((float) getBounds().height()) / 2.0f, ((float) getBounds().width()) / 2.0f, this.paint);
            } else {
                // drawPaint fills the whole canvas clip with the shader, not just the bounds.
                canvas.drawPaint(this.paint);
            }
        }
    }

    @Override
    @TargetApi(19)
    public final void setAlpha(int i) {
        // Alpha and the colour filter act on the shader paint, so they take effect on the next
        // draw.
        this.paint.setAlpha(i);
    }

    @Override
    @TargetApi(21)
    public final void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

    @Override
    public final int getOpacity() {
        // Without a bitmap the drawable is reported as translucent.
        return (!hasBitmap() || this.bitmap.hasAlpha()) ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
    }

    @Override
    public final int getIntrinsicHeight() {
        // -1 is the Drawable convention for having no intrinsic size.
        return hasBitmap() ? this.bitmap.getHeight() : -1;
    }

    @Override
    public final int getIntrinsicWidth() {
        return hasBitmap() ? this.bitmap.getWidth() : -1;
    }

    private boolean hasBitmap() {
        return this.bitmap != null;
    }
}
