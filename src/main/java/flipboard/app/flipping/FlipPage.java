package flipboard.app.flipping;

import android.view.View;

/**
 * A page a FlipView can show: the view that fills the page.
 */
public interface FlipPage {
    /**
     * A slot adds this view only while the view has no parent.
     */
    View getView();
}
