package flipboard.gui.hints;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A page of the contributor education: its first child fills it as the {@link #background} (a text
 * or an image), its second is the {@link #main} part over it, with the message and the button.
 */
public class EducationWithBackground extends FrameLayout {
    public View background;
    public View main;

    public EducationWithBackground(Context context) {
        super(context);
    }

    public EducationWithBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EducationWithBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // The order of the children in the layout decides which view is the background and which
        // the main part.
        super.onFinishInflate();
        // getChildAt gives null past the last child, so with fewer than two children main, or both
        // fields, are null.
        background = getChildAt(0);
        main = getChildAt(1);
    }
}
