package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A post in a section page: the card of PostItemPhone with the page factory's full-bleed and
 * gallery rules. A card may only go full bleed when the factory allowed it for its area.
 */
public class PostItemView extends PostItemPhone {

    /**
     * The arrangements of a post card's image and text.
     */
    public enum Layout {
        IMAGE_TOP,
        IMAGE_RIGHT,
        IMAGE_RIGHT_FULL_HEIGHT,
        FULL_BLEED,
        NO_IMAGE
    }

    /**
     * canFullBleed is the factory's permission and wantsFullBleed is the card's own request. The
     * inherited fullBleed is set only when both hold, so the two setters may be called in either
     * order.
     */
    private boolean canFullBleed;
    private boolean wantsFullBleed;

    public PostItemView(Context context) {
        super(context);
    }

    public PostItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The card lays itself out, so its layout is the view itself.
     */
    public PostItemLayout getItemLayout() {
        return this;
    }

    public void setCanFullBleed(boolean canFullBleed) {
        this.canFullBleed = canFullBleed;
        // The flag is recomputed from both values, so permission given after the request still
        // takes effect, and withdrawing permission turns full bleed off.
        fullBleed = canFullBleed && wantsFullBleed;
        requestLayout();
    }

    public void setIsFullBleed(boolean isFullBleed) {
        wantsFullBleed = isFullBleed;
        // The request is remembered even when it is not allowed yet, so a later
        // setCanFullBleed(true) can honour it.
        fullBleed = canFullBleed && isFullBleed;
        requestLayout();
    }

    /**
     * A gallery post (many images on a page of its own) keeps its large image on top.
     */
    public void setIsGalleryPost(boolean galleryPost) {
        this.galleryPost = galleryPost;
        requestLayout();
    }
}
