/*
 * An EditText with the platform's three constructors, so it can be built in code or inflated from
 * a layout, with or without a default style.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's text input.
 */
public class FLEditText extends EditText {

    public FLEditText(Context context) {
        super(context);
    }

    public FLEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
