/*
 * Shows a titled vertical list of posts, sized to fit the screen. create builds the layers in a
 * fixed order: a background view, a vertical content layout, the toolbar, then one
 * SimplePostItemView for each row that fits. setItems copies the posts, and updateItems binds as
 * many as the current row count allows and hides the rest; onMeasure recomputes that count from
 * the real height and rebinds when it changes. In inverted mode the toolbar sits over the frame
 * and the first row stretches, and a flip back to index 0 logs a display event.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;

import flipboard.analytics.UsageEvents;
import flipboard.app.R;
import flipboard.app.flipping.FlipListener;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.ViewUtils;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent.CommonEventData;
import flipboard.toolbox.usage.UsageEvent.EventAction;
import flipboard.toolbox.usage.UsageEvent.EventCategory;

import java.util.ArrayList;
import java.util.List;

public class SimplePostItemList extends FrameLayout implements FlipListener {
    /**
     * The list's own copy of the posts, filled by setItems; itemViews holds the row views, which
     * addItemViews builds once.
     */
    private final List<FeedItem> items = new ArrayList<FeedItem>(5);
    final List<SimplePostItemView> itemViews = new ArrayList<SimplePostItemView>(5);
    Section section;
    String from;
    int shownCount;
    /**
     * Starts as a screen-based estimate from addItemViews, then onMeasure replaces it.
     */
    private int visibleItemCount;
    boolean inverted;
    private LinearLayout contentLayout;
    @Bind(R.id.simple_post_item_toolbar)
    FLToolbar toolbar;
    @BindDimen(R.dimen.section_simple_post_item_height)
    int itemHeight;
    @BindDimen(R.dimen.action_bar_height)
    int toolBarHeight;
    private FeedItem feedItem;

    public static SimplePostItemList create(Context context, CharSequence title, List<FeedItem> items, Section section,
                                            FeedItem feedItem, String from, boolean inverted) {
        SimplePostItemList view = new SimplePostItemList(context);
        view.inverted = inverted;
        view.addView(new SimplePostItemListBackgroundView(view, context));
        view.contentLayout = new LinearLayout(context);
        view.contentLayout.setOrientation(LinearLayout.VERTICAL);
        view.addView(view.contentLayout);
        if (inverted) {
            LayoutInflater.from(context).inflate(R.layout.simple_post_item_toolbar_inverted, view);
        } else {
            LayoutInflater.from(context).inflate(R.layout.simple_post_item_toolbar, view.contentLayout);
        }
        // Binding must precede addItemViews and setTitle, because it fills itemHeight,
        // toolBarHeight and toolbar; section and from are set before setItems because updateItems
        // passes them to each row.
        ButterKnife.bind(view);
        view.addItemViews(context);
        view.section = section;
        view.from = from;
        view.setTitle(title);
        view.setItems(items);
        view.feedItem = feedItem;
        view.setBackgroundResource(R.color.background_light);
        return view;
    }

    private void addItemViews(Context context) {
        // Example: a 1920 px screen, a 72 px status bar, a 168 px toolbar and a 300 px item height
        // give 1680 / 300 = 5 rows when inverted, or 1848 / 300 = 6 otherwise.
        int availableHeight = ViewUtils.getScreenHeight() - ViewUtils.getStatusBarHeight(context);
        if (this.inverted) {
            availableHeight -= toolBarHeight;
        }
        int maxItemCount = availableHeight / itemHeight;
        // Row views are created only here, so maxItemCount caps how many posts can ever be shown.
        visibleItemCount = maxItemCount;
        for (int i = 0; i < maxItemCount; i++) {
            SimplePostItemView postItemView = new SimplePostItemView(context);
            if (this.inverted) {
                if (i == 0) {
                    // the first item takes up the height left over by the others
                    postItemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                } else {
                    postItemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight, 0));
                }
            } else {
                // Non-inverted rows all have weight 1, so LinearLayout splits the height among
                // them instead of using itemHeight.
                postItemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }
            this.contentLayout.addView(postItemView);
            itemViews.add(postItemView);
        }
    }

    private SimplePostItemList(Context context) {
        super(context);
    }

    public SimplePostItemList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimplePostItemList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // A height of zero gives no usable count and is skipped; e.g. a height of 1600 with a 168
        // px toolbar and a 300 px item height gives (1600 - 168) / 300 = 4 rows.
        if (heightSize > 0) {
            int oldVisibleItemCount = visibleItemCount;
            visibleItemCount = (heightSize - toolBarHeight) / itemHeight;
            // Rows are rebound only when the count changes, so repeated measure passes do not
            // rebind them.
            if (visibleItemCount != oldVisibleItemCount) {
                updateItems();
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setTitle(CharSequence title) {
        toolbar.setTitle(title);
    }

    public void setItems(List<FeedItem> items) {
        FlipboardManager flipboardManager = FlipboardManager.instance;
        FlipboardManager.checkMainThread("SimplePostItemList:setItems");
        // The posts are copied into the list's own list, so later changes to the caller's list do
        // not reach the rows.
        this.items.clear();
        this.items.addAll(items);
        updateItems();
    }

    private void updateItems() {
        // Example: 5 rows and 3 posts bind rows 0 to 2 and hide rows 3 and 4; the loop covers only
        // the existing row views, even if visibleItemCount is larger.
        shownCount = Math.min(visibleItemCount, items.size());
        int count = itemViews.size();
        for (int i = 0; i < count; i++) {
            SimplePostItemView view = itemViews.get(i);
            if (i < shownCount) {
                FeedItem item = items.get(i);
                // Image mode 1 goes only to the first row in inverted mode, when its post has an
                // image; that is the row that stretches.
                view.setImageMode(inverted && i == 0 && item.hasImage() ? 1 : 0);
                view.bindItem(section, item);
                view.setFrom(from);
                view.setVisibility(VISIBLE);
            } else {
                view.setVisibility(GONE);
            }
        }
    }

    @Override
    public final void onFlipStateChanged(boolean navigatingUp, int newIndex) {
        // Only a flip upward onto index 0 is logged, as a general display event of type
        // partner_end_card for the stored feedItem.
        if (navigatingUp && newIndex == 0) {
            UsageEvents.createItemEvent(UsageEvent.EventCategory.general, UsageEvent.EventAction.display, section, feedItem, null)
                    .set(UsageEvent.CommonEventData.type, "partner_end_card").submit();
        }
    }
}
