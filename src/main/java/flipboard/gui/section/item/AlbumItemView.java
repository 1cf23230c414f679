/*
 * Draws an album card: a title and author line at the top, then up to four pictures from the
 * album's child items, placed by the areas of a template chosen by picture count. bindItem
 * rebuilds the picture views on every bind and records the template. onMeasure and onLayout then
 * size and place each picture in the grid below the text, using portrait areas when the card is at
 * least as tall as it is wide and landscape areas otherwise. Extra children from a layout file are
 * measured freely and placed either over the author line or in the top-right corner.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.item.FeedItemHolder;
import flipboard.gui.section.Grouper;
import flipboard.gui.section.ItemAuthorNames;
import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * An album: its title and author over the pictures of its first items, placed in the areas of the
 * album template (one area per picture, at most four). Children that the layout file adds (the
 * attribution) sit over the author line.
 */
public class AlbumItemView extends ViewGroup implements FeedItemHolder {
    private final TextView titleView;
    private final TextView authorView;
    /**
     * One view per picture, in template order; the view at index i is drawn in area i.
     */
    private final List<FLImageView> imageViews = new ArrayList<>();
    private SectionPageTemplate albumTemplate;
    private FeedItem item;
    /**
     * Used as the outer margin on every side and as the gap between the text and the picture grid.
     */
    private final int space;

    public AlbumItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        space = getResources().getDimensionPixelSize(R.dimen.item_space);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(Color.BLACK);
        authorView = new TextView(context);
        authorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        authorView.setSingleLine();
        authorView.setTextColor(Color.DKGRAY);
        addView(titleView);
        addView(authorView);
    }

    /**
     * The template the album's pictures are placed by; null until an album is bound.
     */
    public SectionPageTemplate getAlbumTemplate() {
        return albumTemplate;
    }

    @Override
    public void bindItem(Section section, FeedItem item) {
        this.item = item;
        PostItemPhone.setText(titleView, item.getTitle());
        PostItemPhone.setText(authorView, ItemAuthorNames.getAuthorNames(item));
        // Picture views from an earlier bind are removed before new ones are made, so a reused
        // card never keeps the previous album's pictures.
        for (FLImageView view : imageViews) {
            removeView(view);
        }
        imageViews.clear();
        List<FeedItem> pictures = new ArrayList<>();
        if (item.items != null) {
            for (FeedItem child : item.items) {
                // Children without an image are skipped, and nothing is added after four, so an
                // album with six pictured children shows its first four.
                if (child.getImage() != null && pictures.size() < 4) {
                    pictures.add(child);
                }
            }
        }
        // With no pictures there is no template, and the measure and layout passes then place no
        // images.
        albumTemplate = pictures.isEmpty() ? null : Grouper.getTemplate(pictures.size());
        for (FeedItem picture : pictures) {
            FLImageView imageView = new FLImageView(getContext());
            imageView.setImage(picture.getImage());
            imageViews.add(imageView);
            addView(imageView);
        }
        requestLayout();
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int textWidth = MeasureSpec.makeMeasureSpec(Math.max(0, width - 2 * space), MeasureSpec.EXACTLY);
        int textHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        titleView.measure(textWidth, textHeight);
        authorView.measure(textWidth, textHeight);
        // The grid gets what the title, the author line and two spaces leave of the height; a
        // hidden text line counts as zero.
        int gridHeight = Math.max(0, height - textHeightUsed() - 2 * space);
        List<SectionPageTemplate.Area> areas = albumTemplate != null ? albumTemplate.getAreas(height >= width)
                : new ArrayList<SectionPageTemplate.Area>();
        boolean portrait = height >= width;
        // Pictures are paired with areas by index, up to the shorter of the two lists.
        for (int i = 0; i < imageViews.size() && i < areas.size(); i++) {
            SectionPageTemplate.Area area = areas.get(i);
            // Each area's width and height are scaled by the grid size and rounded; for example, a
            // 0.5-wide area in a 600 px grid is 300 px wide.
            imageViews.get(i).measure(
                    MeasureSpec.makeMeasureSpec(Math.round(area.getWidth(portrait) * (width - 2 * space)), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.round(area.getHeight(portrait) * gridHeight), MeasureSpec.EXACTLY));
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children that are not the card's own views are measured with the card's own specs.
            if (child != titleView && child != authorView && !imageViews.contains(child)) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    private int textHeightUsed() {
        int used = 0;
        if (titleView.getVisibility() != GONE) {
            used += titleView.getMeasuredHeight();
        }
        if (authorView.getVisibility() != GONE) {
            used += authorView.getMeasuredHeight();
        }
        return used;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int top = space;
        if (titleView.getVisibility() != GONE) {
            titleView.layout(space, top, space + titleView.getMeasuredWidth(), top + titleView.getMeasuredHeight());
            top += titleView.getMeasuredHeight();
        }
        // Kept so that an attribution child can be laid over the author line even when the author
        // view is hidden.
        int authorTop = top;
        if (authorView.getVisibility() != GONE) {
            authorView.layout(space, top, space + authorView.getMeasuredWidth(), top + authorView.getMeasuredHeight());
            top += authorView.getMeasuredHeight();
        }
        // The grid starts one space below the text and leaves one space at the bottom.
        int gridTop = top + space;
        int gridWidth = width - 2 * space;
        int gridHeight = Math.max(0, height - gridTop - space);
        boolean portrait = height >= width;
        List<SectionPageTemplate.Area> areas = albumTemplate != null ? albumTemplate.getAreas(portrait)
                : new ArrayList<SectionPageTemplate.Area>();
        for (int i = 0; i < imageViews.size() && i < areas.size(); i++) {
            SectionPageTemplate.Area area = areas.get(i);
            // Area x and y are scaled the same way, then offset by the side margin and the grid
            // top.
            int left = space + Math.round(area.getX(portrait) * gridWidth);
            int imageTop = gridTop + Math.round(area.getY(portrait) * gridHeight);
            FLImageView view = imageViews.get(i);
            view.layout(left, imageTop, left + view.getMeasuredWidth(), imageTop + view.getMeasuredHeight());
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == titleView || child == authorView || imageViews.contains(child)) {
                continue;
            }
            // A child with the attribution id takes the author line's position and measured size;
            // every other extra child is right-aligned at the top.
            if (child.getId() == R.id.attribution) {
                child.layout(space, authorTop, space + authorView.getMeasuredWidth(), authorTop + authorView.getMeasuredHeight());
            } else {
                child.layout(width - child.getMeasuredWidth(), 0, width, child.getMeasuredHeight());
            }
        }
    }
}
