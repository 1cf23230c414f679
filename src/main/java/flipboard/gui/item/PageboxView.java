package flipboard.gui.item;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.activities.SectionActivity;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.model.FeedItem;
import flipboard.model.SidebarGroup;
import flipboard.service.Section;

/**
 * A pagebox page shown as a list (the root of the pagebox grid, list and suggested-follow layouts):
 * one row per item the pagebox offers, with its picture and title, as many as the page holds. A
 * tap on a row opens the item's section as a pagebox click.
 */
public class PageboxView extends LinearLayout implements PageboxFeedItemHolder, View.OnClickListener {
    /**
     * Rows shown at most.
     */
    static final int MAX_ROWS = 6;
    private FeedItem item;

    public PageboxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    public void setPagebox(SidebarGroup pagebox) {
        // The rows are rebuilt on every call. A null pagebox or item list leaves the view empty.
        removeAllViews();
        if (pagebox == null || pagebox.items == null) {
            return;
        }
        Context context = getContext();
        int space = getResources().getDimensionPixelSize(R.dimen.item_space);
        int imageSize = getResources().getDimensionPixelSize(R.dimen.author_icon_size);
        // At most MAX_ROWS: 10 offered items give 6 rows, and 2 give 2.
        for (FeedItem offered : pagebox.items.subList(0, Math.min(MAX_ROWS, pagebox.items.size()))) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(space, space, space, space);
            FLImageView image = new FLImageView(context);
            image.setImage(offered.getImage());
            row.addView(image, new LayoutParams(imageSize, imageSize));
            TextView title = new TextView(context);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setTextColor(Color.BLACK);
            title.setPadding(space, 0, 0, 0);
            title.setText(offered.getTitle());
            row.addView(title);
            // The row's tag is the item the click handler opens.
            row.setTag(offered);
            row.setOnClickListener(this);
            addView(row);
        }
    }

    @Override
    public void bindItem(Section section, FeedItem item) {
        // Only stored for getItem; the rows come from setPagebox.
        this.item = item;
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    public void onClick(View row) {
        // Outside a SectionActivity a tap does nothing.
        if (getContext() instanceof SectionActivity) {
            ((SectionActivity) getContext()).onPageboxClick(row);
        }
    }
}
