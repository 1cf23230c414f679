/*
 * Draws hairline dividers between the item views on a page, using the page template's areas to
 * decide where they go. An item gets a line on its right edge unless its area reaches the
 * template's right edge (1.0), and a line under it unless its area reaches the bottom. Horizontal
 * lines are inset by item_space where they touch the left or right edge of the page. onDraw reads
 * itemViews and template without null checks, so both must be set before the first draw.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate;

import java.util.List;

//For information on drawing a separator between the items on a page.
public class SectionPageItemDividerView extends View {
    private Paint paint;
    List<View> itemViews;
    List<FeedItem> items;
    SectionPageTemplate template;
    //If set, dividers are skipped in the same case as pages led by an image or video.
    boolean hideMedia;

    public SectionPageItemDividerView(Context context) {
        super(context);
        initPaint();
    }

    public SectionPageItemDividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SectionPageItemDividerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.lightgray));
        paint.setStyle(Paint.Style.STROKE);
        // A stroke width of 0 draws a hairline one pixel wide, whatever the canvas scale.
        paint.setStrokeWidth(0);
    }

    /**
     * Selects both the area list and the x, y, width and height accessors that onDraw uses.
     */
    private boolean subViewsVertical;
    protected void setSubViewsOrientation(boolean vertical) {
        this.subViewsVertical = vertical;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int itemSpace = getResources().getDimensionPixelSize(R.dimen.item_space);
        for (int i = 0; i < itemViews.size(); i++) {
            // Areas are matched to item views by index, so the template needs at least as many
            // areas as there are itemViews.
            SectionPageTemplate.Area area = template.getAreas(subViewsVertical).get(i);
            View child = itemViews.get(i);
            // The test looks only at items.get(0), not at item i. When it holds, every divider on
            // the page is skipped, and pages with zero or one item never skip.
            if (items != null && items.size() > 1) {
                FeedItem item = items.get(0);
                if (FlipboardApplication.instance.useFullBleedPages() && (hideMedia || item.isImage() || item.isVideo())) {
                    continue;
                }
            }
            float areaTop = area.getY(subViewsVertical);
            float areaLeft = area.getX(subViewsVertical);
            // Rounding lets sums such as 0.333 + 0.667, which may come out as 0.99999, compare as
            // reaching the edge at 1.0.
            float areaRight = roundToThousandths(areaLeft + area.getWidth(subViewsVertical));
            int left = child.getLeft();
            int right = child.getRight();
            int top = child.getTop();
            float areaBottom = roundToThousandths(areaTop + area.getHeight(subViewsVertical));
            int bottom = child.getBottom();
            if (areaRight < 1.0f) {
                canvas.drawLine(right, top, right, bottom, paint);
            }
            if (areaBottom < 1.0f) {
                // A line touching the page's outer left or right edge is shortened by item_space
                // on that side.
                int marginLeft = areaLeft <= 0 ? itemSpace : 0;
                int marginRight = areaRight >= 1 ? itemSpace : 0;
                canvas.drawLine(left + marginLeft, bottom, right - marginRight, bottom, paint);
            }
        }
    }

    /**
     * Rounds a number to 3 decimal places
     */
    private static float roundToThousandths(float d) {
        // The multiplier is 10^3 = 1000. For example, 0.33349 becomes 333.49, rounds to 333 and
        // returns 0.333.
        int multiplier = (int)Math.pow(10.0, 3);
        return (float)Math.round(d * multiplier) / multiplier;
    }
}
