package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A button with an icon beside its text (set as its compound drawable); both are centred.
 */
public class IconButton extends FLButton {

    public IconButton(Context context) {
        super(context);
        // Set in every constructor, so views built in code and from XML both centre the icon and
        // text; any gravity set in XML is replaced.
        setGravity(Gravity.CENTER);
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public IconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
    }
}
