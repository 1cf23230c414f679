/*
 * Holder of a tile's views: cover and content images, an icon, a title, two auto-sizing labels and
 * a container.
 */
package flipboard.gui;

import android.widget.ImageView;
import android.widget.LinearLayout;

final class TileHolder {
    FLImageView coverImage;
    FLTextView titleText;
    AutoSizeTextView primaryLabel;
    AutoSizeTextView secondaryLabel;
    FLImageView imageView;
    LinearLayout container;
    ImageView iconView;

    TileHolder() {
    }
}
