/*
 * Holder of a card's views: avatar and cover images, a container, three text labels and an action
 * label.
 */
package flipboard.gui;

import android.view.ViewGroup;

final class CardHolder {
    FLImageView avatar;
    FLImageView coverImage;
    ViewGroup container;
    AutoSizeTextView primaryLabel;
    AutoSizeTextView secondaryLabel;
    AutoSizeTextView tertiaryLabel;
    AutoSizeTextView actionLabel;

    CardHolder() {
    }
}
