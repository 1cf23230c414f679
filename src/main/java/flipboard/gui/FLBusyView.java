package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A spinner, or a bar of the progress of a download.
 */
public class FLBusyView extends ProgressBar {

    public FLBusyView(Context context) {
        super(context);
    }

    public FLBusyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLBusyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows how much is done, from 0 to 100.
     */
    public void setProgressPercent(float percent) {
        // The maximum is set on every call, so the bar reads as percent whatever it held before.
        setMax(100);
        // Clamped to 0–100 and rounded: 42.6 gives 43, 150 gives 100, -5 gives 0.
        setProgress(Math.round(Math.max(0f, Math.min(100f, percent))));
    }
}
