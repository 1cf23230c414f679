/*
 * Makes a frame's height follow its width. onMeasure first settles a width: it takes the offered
 * size for both EXACTLY and AT_MOST specs, and when the spec is UNSPECIFIED it runs an ordinary
 * measuring pass over the children and reads the result. It then measures again with both
 * dimensions fixed. setAspectRatio stores a new ratio and asks for a fresh layout.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame whose height follows its width by a fixed ratio (width / height, 1 until set). With no
 * width offered, the widest child sets it.
 */
public class FixedAspectRatioFrameLayout extends FrameLayout {
    /**
     * Divisor of the width in onMeasure; setAspectRatio keeps it above zero, so that division
     * never breaks.
     */
    private float aspectRatio = 1f;

    public FixedAspectRatioFrameLayout(Context context) {
        super(context);
    }

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setAspectRatio(float aspectRatio) {
        // Zero, negative and unchanged values are ignored, so no needless relayout is requested.
        if (aspectRatio > 0 && aspectRatio != this.aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        // Without an offered width, the children are measured first, and whatever width they
        // settle on is the one the ratio is applied to.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            width = getMeasuredWidth();
        } else {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        // With a width of 300 and a ratio of 1.5, the height is round(200.0), which is 200.
        int height = Math.round(width / aspectRatio);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
