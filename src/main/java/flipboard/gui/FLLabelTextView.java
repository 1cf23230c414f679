/*
 * An FLTextView whose three constructors each end by calling init, so the one-line setting holds
 * however the view is built.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A one-line label, cut with an ellipsis when it does not fit.
 */
public class FLLabelTextView extends FLTextView {

    public FLLabelTextView(Context context) {
        super(context);
        init();
    }

    public FLLabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FLLabelTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs after the superclass has applied the layout attributes, so these settings win over any
     * line or ellipsize values given in XML.
     */
    private void init() {
        setSingleLine(true);
        setEllipsize(android.text.TextUtils.TruncateAt.END);
    }
}
