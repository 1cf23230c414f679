// Stand-in for the Android design library (android.support.design.widget.FloatingActionButton): a
// framework ImageButton.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A round action button floating over the content; it draws as the ImageButton its layout styles.
 */
public class FloatingActionButton extends ImageButton {
    public FloatingActionButton(Context context) {
        super(context);
    }

    /**
     * Ignores fab attributes, unlike the design library.
     */
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
