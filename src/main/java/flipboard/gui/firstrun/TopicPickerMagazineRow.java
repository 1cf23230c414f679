/*
 * Shows one horizontally scrolling row of magazine tiles under an optional header, or a loading
 * spinner in place of the content. setRowData rebuilds the row from a MagazineRowData. It returns
 * the old tiles to a shared ObjectPool, takes tiles from the pool or inflates new ones, fills each
 * tile from its Magazine, and scrolls to the offset stored in the data. ScrollPositionSaver writes
 * scroll changes back into the same data object, so binding it again restores the position. Tile
 * taps are passed to the MagazineTileListener set on the row.
 */
package flipboard.gui.firstrun;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.CustomHorizontalScrollView;
import flipboard.gui.PageChangeListener;
import flipboard.model.Magazine;
import flipboard.toolbox.ObjectPool;
import flipboard.util.ColorParser;

public class TopicPickerMagazineRow extends FrameLayout {
    @Bind(R.id.topic_picker_magazine_row_content_container)
    View contentContainer;
    @BindDimen(R.dimen.topic_picker_magazine_gap)
    int gap;
    @Bind(R.id.topic_picker_magazine_row_loading_indicator)
    ProgressBar loadingIndicator;
    @Bind(R.id.topic_picker_magazine_row_container)
    LinearLayout magazineRowContainer;
    @Bind(R.id.topic_picker_magazine_row_header_container)
    View magazineRowHeaderContainer;
    @Bind(R.id.topic_picker_magazine_row_header_text)
    TextView magazineRowHeaderText;
    MagazineRowData rowData;
    @Bind(R.id.topic_picker_magazine_row_scrollview)
    CustomHorizontalScrollView scrollView;
    @BindDimen(R.dimen.topic_picker_magazine_side_padding)
    int sidePadding;
    MagazineTileListener tileClickListener;

    public TopicPickerMagazineRow(Context context) {
        super(context);
    }

    public TopicPickerMagazineRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicPickerMagazineRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public TopicPickerMagazineRow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Views and dimensions must be bound here, before setRowData uses them. The spinner is tinted
     * with the brand colour.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        this.loadingIndicator.getIndeterminateDrawable().setColorFilter(ColorParser.getColorFilter(R.color.brand_red));
        this.scrollView.setOnScrollChangedListener(new ScrollPositionSaver(this));
    }

    /**
     * The spinner and the content container are never visible at the same time.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading) {
            this.loadingIndicator.setVisibility(View.VISIBLE);
            this.contentContainer.setVisibility(View.GONE);
            return;
        }
        this.loadingIndicator.setVisibility(View.GONE);
        this.contentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * magazineRowData.magazines must be non-null, since its size is read unconditionally. Old and
     * new tiles share the pool key recycle_type_magazine_tile, so tiles released here can be
     * obtained again in the loop below.
     */
    public final void setRowData(MagazineRowData magazineRowData, ObjectPool<String> recyclingPool) {
        this.rowData = magazineRowData;
        setLoading(magazineRowData.loading);
        if (!TextUtils.isEmpty(magazineRowData.title)) {
            this.magazineRowHeaderText.setText(magazineRowData.title);
            this.magazineRowHeaderContainer.setVisibility(View.VISIBLE);
        } else {
            this.magazineRowHeaderContainer.setVisibility(View.GONE);
        }
        // Always removes index 0 until the container is empty, which releases each old tile
        // exactly once.
        while (this.magazineRowContainer.getChildCount() > 0) {
            View reusingMagazineTileView = this.magazineRowContainer.getChildAt(0);
            this.magazineRowContainer.removeViewAt(0);
            recyclingPool.release("recycle_type_magazine_tile", reusingMagazineTileView);
        }
        int numTiles = magazineRowData.magazines.size();
        for (int i = 0; i < numTiles; i++) {
            TopicPickerMagazineTile v = recyclingPool.obtain("recycle_type_magazine_tile", TopicPickerMagazineTile.class);
            if (v == null) {
                // Inflated against the container so the tile gets MarginLayoutParams, but not
                // attached; addView attaches it below.
                v = (TopicPickerMagazineTile) LayoutInflater.from(getContext()).inflate(R.layout.topic_picker_magazine_tile, this.magazineRowContainer, false);
            }
            MarginLayoutParams layoutParams = (MarginLayoutParams) v.getLayoutParams();
            // Only the outer edges get sidePadding. With three tiles: tile 0 gets left sidePadding
            // and right 0, tile 1 gets left gap and right 0, and tile 2 gets left gap and right
            // sidePadding. A single tile gets sidePadding on both sides.
            int leftMargin = i == 0 ? this.sidePadding : this.gap;
            layoutParams.leftMargin = leftMargin;
            layoutParams.rightMargin = i == numTiles + -1 ? this.sidePadding : 0;
            Magazine t = magazineRowData.magazines.get(i);
            boolean hideTitle = magazineRowData.hideTitles;
            v.magazine = t;
            // Every tile is reset before use, including one taken from the pool. When the magazine
            // has no image, nothing further is set on the image view.
            v.backgroundImageView.reset();
            if (t.image != null) {
                int[] colors = t.image.getDominantColors();
                // The first dominant colour of the image fills the tile while it loads, or
                // colorGrayMedium if the image reports none.
                ColorDrawable placeholder = new ColorDrawable(colors.length > 0 ? colors[0] : v.colorGrayMedium);
                v.backgroundImageView.setPlaceholder(placeholder);
                v.backgroundImageView.setImage(t.image.getSmallestUrl());
            }
            // Hiding titles also removes the darkening mask, which only serves to make the title
            // text readable.
            if (hideTitle) {
                v.backgroundImageMaskView.setBackgroundResource(0);
                v.titleView.setText(null);
            } else {
                v.backgroundImageMaskView.setBackgroundColor(v.colorDarkeningMaskGray40);
                v.titleView.setText(t.title);
            }
            // setSelected also writes this value back into t.isSelected, so the model and the
            // check mark agree.
            v.setSelected(t.isSelected);
            // A new listener is made on each bind so that a reused tile reports its current
            // magazine, not the one it showed before.
            v.setOnClickListener(new TileClickListener(this, t, magazineRowData));
            this.magazineRowContainer.addView(v);
        }
        // Restores the saved scroll position kept in rowData, which ScrollPositionSaver
        // updates.
        this.scrollView.scrollTo(magazineRowData.scrollX, this.scrollView.getScrollY());
    }

    public void setOnMagazineTileClickListener(MagazineTileListener tileClickListener) {
        this.tileClickListener = tileClickListener;
    }

    /**
     * Stores the position reported by the scroll view in rowData.scrollX, which setRowData later
     * passes to scrollTo as an x offset. The null check covers events that arrive before the first
     * setRowData.
     */
    static final class ScrollPositionSaver implements PageChangeListener {
        final TopicPickerMagazineRow row;

        ScrollPositionSaver(TopicPickerMagazineRow row) {
            this.row = row;
        }

        @Override
        public final void onPageSelected(int position) {
            if (this.row.rowData != null) {
                this.row.rowData.scrollX = position;
            }
        }
    }

    /**
     * A tap on a magazine tile of the row: its listener hears the tile, the magazine and the row.
     */
    static final class TileClickListener implements View.OnClickListener {
        final TopicPickerMagazineRow row;
        final Magazine magazine;
        final MagazineRowData rowData;

        TileClickListener(TopicPickerMagazineRow row, Magazine magazine, MagazineRowData rowData) {
            this.row = row;
            this.magazine = magazine;
            this.rowData = rowData;
        }

        /**
         * The cast holds because this listener is only set on TopicPickerMagazineTile views in
         * setRowData. tileClickListener is read at tap time, so a listener set after binding still
         * receives taps.
         */
        @Override
        public final void onClick(View view) {
            if (row.tileClickListener != null) {
                row.tileClickListener.onMagazineTileSelected((TopicPickerMagazineTile) view, magazine, rowData);
            }
        }
    }
}
