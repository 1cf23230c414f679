/*
 * Shows one icon tab per pager page in a horizontally scrolling strip and keeps the strip and a
 * ViewPager in step both ways. setViewPager builds the tabs and registers this view as the pager's
 * page listener. A tap goes through TabClickListener to showPage, which moves the pager, and the
 * pager's onPageSelected call comes back to selectTab, which marks, dims and centres that tab.
 * viewPager stays null until setViewPager runs.
 */
package flipboard.gui.tabs;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import flipboard.toolbox.ViewUtils;

/**
 * A scrolling row of tabs, one icon per page of a pager. A tap on a tab shows its page; the tab
 * of the page shown is selected and scrolled into view.
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private final LinearLayout tabStrip;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the full width when the tabs together are narrower than the view.
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Makes one tab per page of the adapter and follows the pager from the given page on.
     */
    public void setViewPager(int selectedPosition, ViewPager viewPager, TabFragmentPagerAdapter adapter) {
        this.viewPager = viewPager;
        tabStrip.removeAllViews();
        int padding = ViewUtils.dpToPx(12, getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView tab = new ImageView(getContext());
            tab.setImageResource(adapter.getPageIconResId(i));
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new TabClickListener(this, i));
            // Zero width with weight 1 gives every tab an equal share of the strip.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        tabStrip.setGravity(Gravity.CENTER_VERTICAL);
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(selectedPosition, false);
        // Selects directly so the starting tab is marked even when the pager reports no page
        // change.
        selectTab(selectedPosition);
    }

    void showPage(int position) {
        // Animated; the tab follows once the pager calls onPageSelected.
        viewPager.setCurrentItem(position);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            tab.setSelected(i == position);
            tab.setAlpha(i == position ? 1f : 0.5f);
        }
        View selected = tabStrip.getChildAt(position);
        if (selected != null) {
            // Centres the tab: a 100-pixel tab at left 300 in a 400-pixel view scrolls to 300 -
            // 150 = 150; smoothScrollTo clamps values past either end, such as the negative one
            // for the first tab.
            smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Shows the page of the tapped tab.
     */
    static final class TabClickListener implements View.OnClickListener {
        final SlidingTabLayout layout;
        final int position;

        TabClickListener(SlidingTabLayout layout, int position) {
            this.layout = layout;
            this.position = position;
        }

        @Override
        public final void onClick(View view) {
            layout.showPage(position);
        }
    }
}
