package flipboard.widget;

import java.util.TimerTask;

import flipboard.io.CachedImage;

/**
 * Releases the image and avatar an {@link UpdateTask} drew into a widget, once the widget host
 * has had time to take the bitmaps (scheduled 10 s after drawing). Either may be null.
 */
final class FlipboardWidget$1 extends TimerTask {
    final FlipboardWidget widget;
    final CachedImage image;
    final CachedImage avatar;

    FlipboardWidget$1(FlipboardWidget widget, CachedImage image, CachedImage avatar) {
        this.widget = widget;
        this.image = image;
        this.avatar = avatar;
    }

    @Override
    public final void run() {
        FlipboardWidget.log.debug("releasing images of %s", widget.getClass().getSimpleName());
        if (image != null) {
            image.release();
        }
        if (avatar != null) {
            avatar.release();
        }
    }
}
