package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;

import flipboard.model.FeedItem;

/**
 * An image or video item on a phone page: a large image over its title, or, on a full-bleed page,
 * the image filling the area with the title on it.
 */
public class ImageItemViewPhone extends PostItemPhone {

    public ImageItemViewPhone(Context context) {
        this(context, null);
    }

    public ImageItemViewPhone(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Makes chooseLayout pick IMAGE_TOP and gives the image 70% of the inner height.
        galleryPost = true;
    }

    /**
     * Whether the item's image may fill an area of this size (fractions of the page).
     */
    public static boolean canShowFullBleed(FeedItem item, float areaWidth, float areaHeight) {
        // With no image the answer is false without asking the item.
        return item.getImage() != null && item.canShowFullBleedImage(areaWidth, areaHeight);
    }

    public void setIsFullBleed(boolean isFullBleed) {
        // FULL_BLEED is only chosen when the item has an image and no layout is preferred or fixed
        // by applyLayout.
        fullBleed = isFullBleed;
        requestLayout();
    }

    @Override
    PostItemView.Layout chooseLayout(int width, int height) {
        // Super returns a layout fixed by applyLayout too, so even a fixed IMAGE_RIGHT becomes
        // IMAGE_TOP here.
        PostItemView.Layout layout = super.chooseLayout(width, height);
        // Images keep the picture above the text whatever the shape of the area.
        return layout == PostItemView.Layout.IMAGE_RIGHT || layout == PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT
                ? PostItemView.Layout.IMAGE_TOP : layout;
    }
}
