package flipboard.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gives a tile a pressed look: it shrinks a little while touched and springs back when let go.
 */
public final class TileTouchHelper {
    static final float PRESSED_SCALE = 0.95f;
    static final long DURATION_MILLIS = 100;

    private final View tile;

    public TileTouchHelper(View tile) {
        this.tile = tile;
    }

    /**
     * Follows a touch on the tile; the tile still handles the touch itself.
     */
    public void handleTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scaleTo(PRESSED_SCALE);
                break;
            case MotionEvent.ACTION_UP:
            // Cancel springs back too; a touch taken over by a scrolling parent ends in
            // ACTION_CANCEL, not ACTION_UP, and would leave the tile shrunk.
            case MotionEvent.ACTION_CANCEL:
                scaleTo(1f);
                break;
            // Moves and extra pointers keep the current scale.
            default:
                break;
        }
    }

    private void scaleTo(float scale) {
        // Both axes scale together, so the tile keeps its shape, e.g. 0.95 of its width and
        // height.
        tile.animate().scaleX(scale).scaleY(scale).setDuration(DURATION_MILLIS).start();
    }
}
