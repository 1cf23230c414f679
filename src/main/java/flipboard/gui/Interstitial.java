package flipboard.gui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.app.flipping.FlipListener;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent.CommonEventData;
import flipboard.toolbox.usage.UsageEvent.EventAction;
import flipboard.toolbox.usage.UsageEvent.EventCategory;
import flipboard.util.MeteringHelper.ExitPath;
import flipboard.util.MeteringHelper.MeteringViewUsageType;
import flipboard.util.MeteringProvider;

/**
 * The page a metered partner's article is shown behind in the detail reader
 * ({@code nyt_interstitial}): the article's title, byline and section over the partner's
 * background, how many of the free articles were read, and a sign-in link. The reader fills the
 * views, {@link #serviceId} and {@link #articleCount} (the count when the page was made). Like
 * {@link RoadBlock}, it sends one display_page event when it leaves the window, if it was seen.
 */
public class Interstitial extends FrameLayout implements FlipListener, MeteringProvider {
    public TextView titleView;
    public TextView sectionTitleView;
    public TextView paywallTextView;
    public TextView signInView;
    public TextView bylineView;
    public FLImageView backgroundImageView;
    public FLImageView serviceLogo;
    public String serviceId;
    public int articleCount;

    private boolean displayed;
    /**
     * Stays cancel until the reader sets another path, so an exit with no path set is logged as
     * cancel.
     */
    private ExitPath exitPath = ExitPath.cancel;

    public Interstitial(Context context) {
        super(context);
    }

    public Interstitial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Interstitial(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up after inflation, so these ids must be in the inflated layout; the sign-in view
        // is used just below.
        titleView = (TextView) findViewById(R.id.interstitial_title);
        sectionTitleView = (TextView) findViewById(R.id.interstitial_section_title);
        paywallTextView = (TextView) findViewById(R.id.interstitial_paywall_text);
        signInView = (TextView) findViewById(R.id.interstitial_sign_in);
        bylineView = (TextView) findViewById(R.id.interstitial_byline);
        backgroundImageView = (FLImageView) findViewById(R.id.interstitial_background_image);
        serviceLogo = (FLImageView) findViewById(R.id.interstitial_service_logo);
        // Adds the underline to the existing paint flags, keeping the others.
        signInView.setPaintFlags(signInView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The sign-in view carries this page as its tag, so a click handler on that view can reach
        // the page.
        signInView.setTag(this);
    }

    @Override
    public void setExitPath(ExitPath exitPath) {
        this.exitPath = exitPath;
    }

    @Override
    public MeteringViewUsageType getViewType() {
        return MeteringViewUsageType.interstitialPage;
    }

    @Override
    public String getService() {
        return serviceId;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only a page that was fully in view is logged; being near the current page in a flip is
        // not enough.
        if (displayed) {
            UsageEvent.create(EventAction.display_page, EventCategory.partner)
                    .set(CommonEventData.target_id, serviceId)
                    .set(CommonEventData.display_style, MeteringViewUsageType.interstitialPage)
                    .set(CommonEventData.method, exitPath)
                    .submit();
        }
    }

    @Override
    public void onFlipStateChanged(boolean visible, int offset) {
        // Visible at offset 0 means this is the page in view; at other offsets it is only a
        // neighbour.
        if (visible && offset == 0) {
            displayed = true;
        }
        // The flip view leaves a listener's children to it: the pictures load as the page nears.
        backgroundImageView.onFlipStateChanged(visible, offset);
        serviceLogo.onFlipStateChanged(visible, offset);
    }
}
