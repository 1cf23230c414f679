package flipboard.app.flipping;

import android.view.View;

/**
 * A plain view used as a page.
 */
public final class FlipPageView implements FlipPage {
    /**
     * Handed out unchanged by getView; this page never builds or replaces it.
     */
    private final View view;

    public FlipPageView(View view) {
        this.view = view;
    }

    @Override
    public final View getView() {
        return view;
    }
}
