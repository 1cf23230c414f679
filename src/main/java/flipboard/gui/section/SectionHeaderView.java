/*
 * Lays out a section header as a vertical stack, with the toolbar pinned to the top, the bottom
 * line pinned to the bottom edge and the sub header directly above that line. The height is the
 * sum of the three children's heights. When overlapping is set it is instead the larger of the
 * toolbar and the sub header plus bottom line, so the toolbar and the sub header can occupy the
 * same rows. The toolbar comes in through setToolbar and the bottom line is bound from the
 * inflated layout. Two nested classes handle taps on profile metrics and on a read-more link.
 */
package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLViewGroup;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.section.component.MetricClickHandler;
import flipboard.model.Metric;
import flipboard.service.FLAdManager;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.AccountFlowLauncher;

import java.util.Arrays;
import java.util.List;

/**
 * Draws the top section that contains the action bar and the sub header.
 */
public class SectionHeaderView extends FLViewGroup {
    /**
     * Assigned only by setToolbar, which also adds it as a child. onMeasure and onLayout use it
     * with no null check.
     */
    private FLToolbar toolbar;

    /**
     * Laid out from the bottom, directly above the bottom line, not below the toolbar.
     */
    View subHeaderView;

    /**
     * Filled by ButterKnife.bind in onFinishInflate, so it stays null until the view has been
     * inflated.
     */
    @Bind(R.id.bottom_line) View bottomLineView;

    /**
     * When true, the measured height is max(toolbar, subHeader + bottomLine) rather than the sum:
     * heights 56, 40 and 1 give 56 instead of 97.
     */
    boolean overlapping;

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return defaultLayoutParams();
    }

    /**
     * Full-width, content-height margin params. Children added without params, such as the toolbar
     * in setToolbar, receive these through generateDefaultLayoutParams.
     */
    static ViewGroup.MarginLayoutParams defaultLayoutParams() {
        return new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public SectionHeaderView(Context context)
    {
        super(context);
    }

    public SectionHeaderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SectionHeaderView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are attached by the time onFinishInflate runs, so the bottom_line view can be
        // found and bound here.
        ButterKnife.bind(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Every child is measured against the header's own specs before its height is read below.
        measureChildView(toolbar, widthMeasureSpec, heightMeasureSpec);
        measureChildView(subHeaderView, widthMeasureSpec, heightMeasureSpec);
        measureChildView(bottomLineView, widthMeasureSpec, heightMeasureSpec);

        int height;
        if (overlapping) {
            height = Math.max(getChildHeight(toolbar), getChildHeight(subHeaderView) + getChildHeight(bottomLineView));
        } else {
            height = getChildHeight(toolbar) + getChildHeight(subHeaderView) + getChildHeight(bottomLineView);
        }
        // Width is taken from the spec size whatever its mode, and height ignores
        // heightMeasureSpec entirely.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        // Top
        final int left0 = paddingLeft;
        // Bounds are converted to local coordinates, with width r - l and height b - t, minus
        // padding.
        final int right0 = (r - l) - paddingRight;
        final int top0 = paddingTop;
        layoutChildFromTop(toolbar, top0, left0, right0, 1);

        int bottom0 = (b - t) - paddingBottom;

        // Bottom line at the very bottom, sub header right above it
        int bottomSub = bottom0 - layoutChildFromBottom(bottomLineView, bottom0, left0, right0, 1);

        // bottomSub is bottom0 less the value layoutChildFromBottom returned for the bottom line,
        // and the sub header's bottom edge is placed there.
        layoutChildFromBottom(subHeaderView, bottomSub, left0, right0, 1);
    }

    public FLToolbar getToolbar() {
        return toolbar;
    }

    public void setToolbar(FLToolbar toolbar) {
        // Replacing a toolbar removes the old one first, so the header holds a single toolbar
        // child. Debug builds also print a note to stderr.
        if (this.toolbar != null) {
            removeView(this.toolbar);
            if (FlipboardManager.instance.debugBuild)
                System.err.println("Section page already had a toolbar. Removing the old one to be correct, but this is inefficient");
        }
        this.toolbar = toolbar;
        addView(toolbar);
    }

    /**
     * Routes taps on three metric types. Magazine count opens the section's magazines, while
     * follower and favorite open lists for the section's user id.
     */
    static final class ProfileMetricClickHandler implements MetricClickHandler {
        final SectionHeaderView view;
        final Section section;

        ProfileMetricClickHandler(SectionHeaderView view, Section section) {
            this.view = view;
            this.section = section;
        }

        @Override
        public final List<String> getClickableMetricTypes() {
            // These strings must match the case labels in onMetricClicked; a type listed here but
            // not handled falls through to the no-op default.
            return Arrays.asList("magazineCount", "follower", "favorite");
        }

        @Override
        public final void onMetricClicked(Metric metric) {
            // A switch on a String throws NullPointerException if metric.type is null.
            switch (metric.type) {
                case "magazineCount":
                    // Unlike the other two cases, this one passes section along without a null
                    // check.
                    AccountFlowLauncher.openMagazines(view.getContext(), section, "profile");
                    break;

                case "follower":
                    // Follower and favorite both do nothing when the section or its userid is
                    // null; descriptor itself is not checked.
                    if (section != null) {
                        String userId = section.descriptor.userid;
                        if (userId != null) {
                            AccountFlowLauncher.openFollowers(view.getContext(), userId, section.getTitle(), metric.raw, "profile");
                        }
                    }
                    break;

                case "favorite":
                    if (section != null) {
                        String userId = section.descriptor.userid;
                        if (userId != null) {
                            // Casts the context to FlipboardActivity, whereas the follower case
                            // needs only a Context.
                            AccountFlowLauncher.openFavorites((FlipboardActivity) view.getContext(), userId, "profile");
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * On click, opens the section with the stored id, creating it and adding it to the user's
     * sections first if the user lacks it. It then records an ad click with the stored tracking id
     * and URLs.
     */
    static final class ReadMoreClickListener implements android.view.View.OnClickListener {
        final SectionHeaderView view;
        final String sectionId;
        final String sectionTitle;
        final String adTrackingId;
        final List adTrackingUrls;

        ReadMoreClickListener(SectionHeaderView view, String sectionId, String sectionTitle, String adTrackingId, List adTrackingUrls) {
            this.view = view;
            this.sectionId = sectionId;
            this.sectionTitle = sectionTitle;
            this.adTrackingId = adTrackingId;
            this.adTrackingUrls = adTrackingUrls;
        }

        @Override
        public final void onClick(View view) {
            // Reusing the user's existing section means repeated taps do not add it again.
            Section section = FlipboardManager.instance.user.getSection(sectionId);
            if (section == null) {
                section = new Section(sectionId, sectionTitle, null, null, false);
                FlipboardManager.instance.user.addSection(section, true, true, "franchiseReadMore");
            }
            // this.view is the header; the onClick parameter, also named view, shadows it.
            AccountFlowLauncher.openSection((FlipboardActivity) this.view.getContext(), section, "franchiseReadMore");
            // The click is tracked on every tap, whether the section was found or newly created.
            FLAdManager.trackClick(adTrackingId, adTrackingUrls);
        }
    }
}
