package flipboard.gui.item;

import android.content.Context;

import flipboard.gui.ContainerView;

/**
 * The base of the detail reader's item pages that are views in their own right (an image, a web
 * page): a stacking container that tells which item it shows.
 */
public abstract class DetailView extends ContainerView implements DetailItemView {

    /**
     * Protected, so only subclasses build one, and each of them supplies getItem.
     */
    protected DetailView(Context context) {
        super(context);
    }
}
