package flipboard.gui.section.item;

import android.content.Context;

import flipboard.gui.FLImageView;
import flipboard.model.Image;

/**
 * The image behind a full-bleed card: it shows an image at a given size, or nothing.
 */
public class ItemImageContainer extends FLImageView {
    private Image image;

    public ItemImageContainer(Context context) {
        super(context);
    }

    /**
     * Shows the image at the given size; null hides the container and drops its image.
     */
    public void setImage(Image image, int width, int height) {
        if (image == null) {
            this.image = null;
            // Dropping the stored image means the next non-null image loads even if it is the same
            // one.
            reset();
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            setSize(width, height);
            // Compared by reference, so repeated measures don't reload the same image; the size is
            // updated on every call.
            if (image != this.image) {
                this.image = image;
                setImage(image);
            }
        }
    }
}
