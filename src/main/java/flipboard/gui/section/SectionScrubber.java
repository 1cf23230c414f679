/*
 * A page scrubber in which a seek bar with 10000 steps maps to page indexes 0 to pageCount - 1. It
 * is flanked by optional labels, with a busy spinner and a compose button to the right and an
 * audio button at the left edge. setPosition and setNumberOfPages push page changes into the bar,
 * while user drags are turned back into page indexes and reported to the listener, which is also
 * told when a drag ends. onMeasure caps the seek bar at one gray-dot width per page. onLayout
 * centres the label, bar and label run between the side buttons and places every child in a bottom
 * band as tall as the tallest child.
 */
package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import flipboard.app.R;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLLabelTextView;
import flipboard.service.FlipboardManager;
import flipboard.service.audio.FLAudioManager;
import flipboard.toolbox.ViewUtils;

public class SectionScrubber extends ViewGroup implements SeekBar.OnSeekBarChangeListener {
    /**
     * Starts at 5 until setNumberOfPages changes it, and also sets the seek bar's maximum width.
     */
    int pageCount = 5;
    /**
     * Current page index, set by setPosition or by a user drag.
     */
    int position;

    FLLabelTextView leftLabel;
    FLLabelTextView rightLabel;
    SeekBar seekBar;
    private FLBusyView spinner;
    View composeButton;
    View audioButton;

    private SectionScrubberListener listener;
    /**
     * The tallest of the measured children and the seek bar's layout height, recomputed on each
     * onMeasure.
     */
    private int measuredChildHeight;

    public SectionScrubber(Context context) {
        super(context);
    }

    public SectionScrubber(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionScrubber(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftLabel = (FLLabelTextView) findViewById(R.id.section_scrubber_left_label);
        rightLabel = (FLLabelTextView) findViewById(R.id.section_scrubber_right_label);
        seekBar = (SeekBar) findViewById(R.id.section_scrubber);
        seekBar.setOnSeekBarChangeListener(this);
        // onProgressChanged divides by the literal 10000, so this maximum and that constant must
        // stay equal.
        seekBar.setMax(10000);
        spinner = (FLBusyView) findViewById(R.id.section_scrubber_spinner);
        composeButton = findViewById(R.id.section_scrubber_compose);
        audioButton = findViewById(R.id.section_scrubber_audio);
    }

    /**
     * Hides the labels on the left and right of the seek bar.
     */
    public final void hideLabels() {
        // Both labels are hidden together, so leftLabel's visibility is checked on behalf of both
        // during measure and layout.
        if (leftLabel.getVisibility() != View.GONE) {
            leftLabel.setVisibility(View.GONE);
            rightLabel.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        measuredChildHeight = 0;
        // UNSPECIFIED lets each child report its natural size.
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        if (leftLabel.getVisibility() != View.GONE) {
            leftLabel.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            rightLabel.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }

        if (composeButton.getVisibility() != View.GONE) {
            composeButton.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
        // The spinner is forced into a square as tall as the compose button.
        int spinnerSpec = MeasureSpec.makeMeasureSpec(composeButton.getMeasuredHeight(), MeasureSpec.EXACTLY);
        spinner.measure(spinnerSpec, spinnerSpec);
        // This width is reserved on both sides of the bar, hence the factor of 2 below.
        int arrowsWidth = composeButton.getMeasuredWidth() + spinner.getMeasuredWidth();

        audioButton.measure(childWidthMeasureSpec, childHeightMeasureSpec);

        measuredChildHeight = Math.max(spinner.getMeasuredHeight(), composeButton.getMeasuredHeight());
        measuredChildHeight = Math.max(measuredChildHeight, audioButton.getMeasuredHeight());
        measuredChildHeight = Math.max(measuredChildHeight, rightLabel.getMeasuredHeight());

        int padding = getResources().getDimensionPixelSize(R.dimen.item_space) * 2;

        // Example: width 1080, labels 100 each, arrowsWidth 120, padding 32 and item_space_mini 8
        // give 1080 - 200 - 152*2 - 8 = 568.
        int seekBarWidth = width - leftLabel.getMeasuredWidth() - rightLabel.getMeasuredWidth() - (arrowsWidth + padding) * 2 - getResources().getDimensionPixelSize(R.dimen.item_space_mini);

        int h = seekBar.getLayoutParams().height;

        measuredChildHeight = Math.max(measuredChildHeight, h);

        // With a 20px dot and 5 pages the bar is limited to 100px, so sections with few pages get
        // a short bar.
        int maxSeekBarWidth = android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.scrub_graydot_single).getMinimumWidth() * pageCount;
        // The height is taken from the layout params as an exact size, so it must be a pixel value
        // rather than MATCH_PARENT or WRAP_CONTENT.
        seekBar.measure(MeasureSpec.makeMeasureSpec(Math.min(maxSeekBarWidth, seekBarWidth), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));

        // The height comes straight from the parent's spec; measuredChildHeight is exposed
        // separately through getMeasuredChildHeight.
        setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int maxHeight = 0;
        // maxHeight is the tallest measured child and sets the band that every child is centred
        // in.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            maxHeight = Math.max(getChildAt(i).getMeasuredHeight(), maxHeight);
        }

        int arrowsWidth = composeButton.getMeasuredWidth() + spinner.getMeasuredWidth();

        int[] audioButtonBounds = verticalBounds(audioButton, maxHeight, height);
        audioButton.layout(0, audioButtonBounds[0], audioButton.getMeasuredWidth(), audioButtonBounds[1]);

        int padding = getResources().getDimensionPixelSize(R.dimen.item_space) * 2;

        // Centres the label, bar and label run in the space left after reserving arrowsWidth on
        // each side. With width 1080, arrowsWidth 120 and a run of 100 + 568 + 100 + 32 = 800, x =
        // 120 + (840 - 800) / 2 = 140.
        int x = arrowsWidth + (width - arrowsWidth * 2 - (leftLabel.getMeasuredWidth() + seekBar.getMeasuredWidth() + rightLabel.getMeasuredWidth() + padding)) / 2;

        if (leftLabel.getVisibility() != View.GONE) {
            int[] leftLabelBounds = verticalBounds(leftLabel, maxHeight, height);
            leftLabel.layout(x, leftLabelBounds[0], x + leftLabel.getMeasuredWidth(), leftLabelBounds[1]);
        }
        x += leftLabel.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.item_space);

        int[] seekBarBounds = verticalBounds(seekBar, maxHeight, height);
        seekBar.layout(x, seekBarBounds[0], x + seekBar.getMeasuredWidth(), seekBarBounds[1]);

        x += seekBar.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.item_space);
        if (rightLabel.getVisibility() != View.GONE) {
            int[] rightLabelBounds = verticalBounds(rightLabel, maxHeight, height);
            rightLabel.layout(x, rightLabelBounds[0], x + rightLabel.getMeasuredWidth(), rightLabelBounds[1]);
        }
        x += rightLabel.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.item_space_mini);

        int[] spinnerBounds = verticalBounds(spinner, maxHeight, height);
        spinner.layout(x, spinnerBounds[0], x + spinner.getMeasuredWidth(), spinnerBounds[1]);

        if (composeButton.getVisibility() != View.GONE) {
            int[] btnBounds = verticalBounds(composeButton, maxHeight, height);
            // The compose button is pinned to the right edge rather than placed at x.
            composeButton.layout(width - composeButton.getMeasuredWidth(), btnBounds[0], width, btnBounds[1]);
        }
    }

    private static int[] verticalBounds(View view, int maxHeight, int height) {
        // Centres the view in a band maxHeight tall at the bottom of this view. With height 60,
        // maxHeight 48 and a 24px view, bottom is 48 and top is 24.
        int bottom = height - (maxHeight - view.getMeasuredHeight()) / 2;
        return new int[] { bottom - view.getMeasuredHeight(), bottom };
    }

    @Override
    public boolean isOpaque() {
        // Returning false means the views behind the scrubber are still drawn.
        return false;
    }

    public void setNumberOfPages(int numberOfPages) {
        FlipboardManager.checkMainThread("SectionScrubber:setNumberOfPages");
        // Only an actual change triggers a relayout, which is needed because maxSeekBarWidth
        // depends on pageCount; progress is then rescaled for the new count.
        if (pageCount != numberOfPages) {
            this.pageCount = numberOfPages;
            seekBar.requestLayout();
            setPosition(position);
        }
    }

    public final void setPosition(int newPosition) {
        FlipboardManager.checkMainThread("SectionScrubber:setPosition");
        int max = seekBar.getMax();
        // Page 2 of 5 gives 2 / 4 * 10000 = 5000. With pageCount 1 the divisor is 0, so page 0
        // yields NaN and Math.round returns 0.
        float percent = ((float) newPosition) / (pageCount - 1) * max;
        seekBar.setProgress(Math.round(percent));
        this.position = newPosition;
    }

    public void setLoading(boolean loading) {
        FlipboardManager.checkMainThread("SectionScrubber:setLoading");
        if (loading) {
            spinner.setVisibility(VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, keeps the spinner's space, so the layout does not shift when
            // loading toggles.
            spinner.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // This reverses setPosition: progress 5000 with 5 pages gives round(4 / 10000 * 5000)
            // = 2.
            int newPosition = (int) Math.round(1.0 * (pageCount - 1) / 10000 * progress);
            // position changes here only when a listener is set, and progress that stays within
            // the same page is not reported again.
            if (listener != null && newPosition != position) {
                position = newPosition;
                listener.onScrubberPositionChanged(position);
            }
        }
    }

    public int getMeasuredChildHeight() {
        return measuredChildHeight;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onScrubberStopped();
        }
    }

    public void setScrubberListener(SectionScrubberListener newListener) {
        this.listener = newListener;
    }

    public final void updateAudioControl() {
        if (FLAudioManager.instance != null) {
            FLAudioManager.log.debug("updateAudioControl in Scrubber %s - %s", FLAudioManager.instance, FLAudioManager.instance.isPlaying());
        }
        // When no audio is playing, INVISIBLE keeps the audio button's slot at the left edge.
        if (FLAudioManager.instance != null && FLAudioManager.instance.isPlaying()) {
            ViewUtils.setVisibility(audioButton, View.VISIBLE);
        } else {
            ViewUtils.setVisibility(audioButton, View.INVISIBLE);
        }
    }
}
