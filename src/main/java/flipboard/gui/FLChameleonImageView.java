package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view whose icon takes the colour of its state: pressed and selected icons are dimmed,
 * so a tap shows on any icon.
 */
public class FLChameleonImageView extends ImageView {
    /**
     * 128 of 255, about half opacity.
     */
    private static final int DIMMED_ALPHA = 128;

    public FLChameleonImageView(Context context) {
        super(context);
    }

    public FLChameleonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLChameleonImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs on every state change, so full opacity comes back once the icon is released or
        // deselected.
        setImageAlpha(isPressed() || isSelected() ? DIMMED_ALPHA : 255);
    }
}
