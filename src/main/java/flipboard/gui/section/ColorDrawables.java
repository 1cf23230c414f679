package flipboard.gui.section;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Builds plain colour drawables for views that show a colour only while touched.
 */
public final class ColorDrawables {

    private ColorDrawables() {
    }

    /**
     * A background that shows the colour while the view is pressed and nothing otherwise.
     */
    public static Drawable pressedState(int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        // The empty state set matches every state, so it must come after the pressed state or it
        // would always win.
        drawable.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
        return drawable;
    }
}
