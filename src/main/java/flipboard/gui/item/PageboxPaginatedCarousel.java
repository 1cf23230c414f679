/*
 * Hosts a CarouselView that uses this class as its tile factory. setPagebox passes the pagebox's
 * items to the carousel, and getView builds or reuses a vertical tile for each item, with its
 * picture over its title. bindItem only stores the section and the item; neither changes the
 * tiles. A tap hands the tile, tagged with its item, to SectionActivity.onPageboxClick.
 */
package flipboard.gui.item;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.activities.SectionActivity;
import flipboard.app.R;
import flipboard.gui.CarouselItemFactory;
import flipboard.gui.CarouselView;
import flipboard.gui.FLImageView;
import flipboard.model.FeedItem;
import flipboard.model.SidebarGroup;
import flipboard.service.Section;

import java.util.ArrayList;

/**
 * A pagebox shown as a carousel: one tile (picture and title) per item the pagebox offers, swiped
 * sideways. A tap on a tile opens the item's section as a pagebox click.
 */
public class PageboxPaginatedCarousel extends FrameLayout implements PageboxFeedItemHolder,
        CarouselItemFactory<FeedItem>, View.OnClickListener {
    private final CarouselView carouselView;
    private Section section;
    private FeedItem item;

    public PageboxPaginatedCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
        carouselView = new CarouselView(context);
        // The carousel asks this object for tiles and view types through CarouselItemFactory.
        carouselView.setViewAdapter(this);
        addView(carouselView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setItem(Section section, FeedItem item) {
        bindItem(section, item);
    }

    @Override
    public void bindItem(Section section, FeedItem item) {
        this.section = section;
        this.item = item;
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    public void setPagebox(SidebarGroup pagebox) {
        // A missing pagebox or item list gives an empty list rather than null, which empties the
        // carousel.
        carouselView.setItems(pagebox != null && pagebox.items != null ? pagebox.items : new ArrayList<FeedItem>());
    }

    @Override
    public View getView(FeedItem tileItem, int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        // The cast relies on the carousel handing back only tiles this method made, since
        // getViewType reports a single type.
        LinearLayout tile = (LinearLayout) convertView;
        if (tile == null) {
            tile = new LinearLayout(context);
            tile.setOrientation(LinearLayout.VERTICAL);
            tile.setGravity(Gravity.CENTER);
            int space = context.getResources().getDimensionPixelSize(R.dimen.item_space);
            tile.setPadding(space, space, space, space);
            // Height 0 with weight 1 lets the picture take whatever height the title leaves.
            tile.addView(new FLImageView(context), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            TextView title = new TextView(context);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setTextColor(Color.BLACK);
            title.setGravity(Gravity.CENTER);
            tile.addView(title);
            // The listener is set once, when the tile is made; reused tiles keep it.
            tile.setOnClickListener(this);
        }
        ((FLImageView) tile.getChildAt(0)).setImage(tileItem.getImage());
        ((TextView) tile.getChildAt(1)).setText(tileItem.getTitle());
        // The tag is reset on every bind, so a reused tile reports the item it now shows, not the
        // one it was made for.
        tile.setTag(tileItem);
        return tile;
    }

    @Override
    public int getViewType(int position) {
        // Every tile has type 0, so any recycled tile can take any position.
        return 0;
    }

    @Override
    public void onClick(View tile) {
        // Outside a SectionActivity a tap does nothing.
        if (getContext() instanceof SectionActivity) {
            ((SectionActivity) getContext()).onPageboxClick(tile);
        }
    }
}
