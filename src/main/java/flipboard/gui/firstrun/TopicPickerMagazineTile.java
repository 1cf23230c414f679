/*
 * One magazine tile: a background image under an optional darkening mask and title, with a check
 * mark that shows the selected state. TopicPickerMagazineRow fills its fields, and selecting the
 * tile writes the state back to its Magazine.
 */
package flipboard.gui.firstrun;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.model.Magazine;
import flipboard.util.TileTouchHelper;

public class TopicPickerMagazineTile extends FrameLayout {
    @Bind(R.id.topic_picker_magazine_tile_image)
    FLImageView backgroundImageView;
    @Bind(R.id.topic_picker_magazine_tile_image_mask)
    View backgroundImageMaskView;
    @BindColor(R.color.image_foreground_darkening_gray_40)
    int colorDarkeningMaskGray40;
    @BindColor(R.color.gray_medium)
    int colorGrayMedium;
    @Bind(R.id.topic_picker_magazine_tile_checked)
    View checkedView;
    Magazine magazine;
    private TileTouchHelper touchHelper;
    @Bind(R.id.topic_picker_magazine_tile_title)
    TextView titleView;

    public TopicPickerMagazineTile(Context context) {
        super(context);
    }

    public TopicPickerMagazineTile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicPickerMagazineTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public TopicPickerMagazineTile(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The child views must be bound before the touch helper is created or setSelected is called.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        this.touchHelper = new TileTouchHelper(this);
    }

    /**
     * The helper sees every event, and the normal FrameLayout handling, including click detection,
     * still runs after it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        this.touchHelper.handleTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    /**
     * Keeps three things in step: the view's selected state, magazine.isSelected when a magazine
     * is set, and the check mark.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (this.magazine != null) {
            this.magazine.isSelected = selected;
        }
        // 0 and 8 are View.VISIBLE and View.GONE.
        this.checkedView.setVisibility(selected ? 0 : 8);
    }
}
