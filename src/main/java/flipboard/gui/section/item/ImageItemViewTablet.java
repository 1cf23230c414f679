package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An image or video item on a tablet page: a large image above its title and author.
 */
public class ImageItemViewTablet extends ImageItemViewPhone {

    public ImageItemViewTablet(Context context) {
        super(context);
    }

    /**
     * Keeps all of the phone view's layout rules.
     */
    public ImageItemViewTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
