/*
 * Rx action that, for a section event aimed at this fragment's section, draws the flip-view page
 * holding the event's item into the static DetailActivity.backgroundBitmap. The bitmap is created
 * once at the flip view's size and reused while it is non-null. It is reset to null when there is
 * no flip view or no page view at the found index. Events for other sections, or events with a
 * null remoteId, are ignored.
 */
package flipboard.gui.section;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import flipboard.activities.DetailActivity;
import flipboard.app.flipping.FlipPageHost;

final class SectionFragment$4 implements rx.functions.Action1 {
    final SectionFragment fragment;

    SectionFragment$4(SectionFragment fragment) {
        this.fragment = fragment;
    }

    public final void call(Object o) {
        SectionEvent sectionEvent = (SectionEvent) o;
        if (sectionEvent.remoteId != null && sectionEvent.remoteId.equals(this.fragment.section.descriptor.remoteid)) {
            String itemId = sectionEvent.itemId;
            FlipPageHost flipPageHost = this.fragment.flipView;
            if (flipPageHost != null) {
                int indexOfItem = this.fragment.findPageIndexForItem(itemId);
                // A flip view with zero width or height leaves the bitmap null, so nothing is
                // drawn.
                if (DetailActivity.backgroundBitmap == null && flipPageHost.getWidth() > 0 && flipPageHost.getHeight() > 0) {
                    // RGB_565 uses 2 bytes per pixel; for example 1080 x 1920 takes 4,147,200
                    // bytes, about 4 MB.
                    DetailActivity.backgroundBitmap = Bitmap.createBitmap(flipPageHost.getWidth(), flipPageHost.getHeight(), Bitmap.Config.RGB_565);
                }
                if (DetailActivity.backgroundBitmap != null) {
                    Canvas canvas = new Canvas(DetailActivity.backgroundBitmap);
                    // indexOfItem comes from findPageIndexForItem; when no view exists there, the
                    // bitmap is cleared instead of keeping an older image.
                    View viewAt = flipPageHost.getViewAt(indexOfItem);
                    if (viewAt != null) {
                        viewAt.draw(canvas);
                        return;
                    } else {
                        DetailActivity.backgroundBitmap = null;
                        return;
                    }
                }
                return;
            }
            DetailActivity.backgroundBitmap = null;
        }
    }
}
