package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button; layouts name it so the app's view factory styles it like its text views.
 */
public class FLButton extends Button {

    /**
     * All three constructors pass straight to Button, so XML attributes and styles apply
     * unchanged.
     */
    public FLButton(Context context) {
        super(context);
    }

    public FLButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
