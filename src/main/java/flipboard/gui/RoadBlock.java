/*
 * Full-page block shown for a metered partner service. It is filled in from that service's config
 * and reports a usage event when it leaves the window. onFinishInflate looks up the child views,
 * and setService then fills them with the background, sign-in link text, read-count and
 * explanation messages, and partner logo. For that reason setService must come after inflation.
 * Flip callbacks mark the page as seen, setExitPath records how the user left, and
 * onDetachedFromWindow submits a display_page event only if the page was seen.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.app.flipping.FlipListener;
import flipboard.model.ConfigService;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent.CommonEventData;
import flipboard.toolbox.usage.UsageEvent.EventAction;
import flipboard.toolbox.usage.UsageEvent.EventCategory;
import flipboard.util.MeteringHelper;
import flipboard.util.MeteringHelper.ExitPath;
import flipboard.util.MeteringHelper.MeteringViewUsageType;
import flipboard.util.MeteringProvider;

public class RoadBlock extends FrameLayout implements FlipListener, MeteringProvider {
    @Bind(R.id.road_block_logo)
    public FLImageView serviceLogo;

    private FLImageView backgroundImage;
    private FLStaticTextView readCountText;
    private FLStaticTextView explanationText;
    private FLTextView signInLink;

    private String service;
    /**
     * Set once the page becomes discernible during flipping and never cleared, so every later
     * detach reports the page as displayed.
     */
    private boolean displayed;
    /**
     * Stays cancel unless a caller reports another exit path before detach.
     */
    private ExitPath exitPath = ExitPath.cancel;

    public RoadBlock(Context context) {
        super(context);
    }

    public RoadBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoadBlock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setService(String service) {
        this.service = service;
        // The config for the given service supplies the data for every view filled below.
        ConfigService configService = FlipboardManager.instance.getConfigService(service);
        backgroundImage.setImage(configService.meteringRoadblockBackgroundUrl);
        String signInFmt = getResources().getString(R.string.sign_in_link_format);
        String signInLinkStr = Format.format(signInFmt, configService.getName());
        signInLink.setText(signInLinkStr);
        // A message whose format is null is left as inflated. The read-count format gets the
        // per-session maximum twice plus the service name; the explanation format gets only the
        // maximum.
        String readCountFmt = MeteringHelper.getReadCountFormat(configService);
        if (readCountFmt != null) {
            String readCountStr = Format.format(readCountFmt, configService.meteringMaxArticleCountPerSession, configService.meteringMaxArticleCountPerSession, configService.getName());
            this.readCountText.setText(readCountStr);
        }
        String explanationFmt = MeteringHelper.getExplanationFormat(configService);
        if (explanationFmt != null) {
            String explainationStr = Format.format(explanationFmt, configService.meteringMaxArticleCountPerSession);
            this.explanationText.setText(explainationStr);
        }
        serviceLogo.setImage(configService.meteringPartnerLogo);
        // The logo's tag is the service name, whereas the two links' tags are this RoadBlock
        // itself.
        serviceLogo.setTag(service);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backgroundImage = (FLImageView) findViewById(R.id.background_image);
        readCountText = (FLStaticTextView) findViewById(R.id.read_count);
        explanationText = (FLStaticTextView) findViewById(R.id.explanation);
        signInLink = (FLTextView) findViewById(R.id.sign_in_link);
        // OR-ing in the underline flag keeps the paint's other flags intact.
        signInLink.setPaintFlags(signInLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        signInLink.setTag(this);
        FLTextView subscribeLink = (FLTextView) findViewById(R.id.subscribe_link);
        subscribeLink.setPaintFlags(subscribeLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        subscribeLink.setTag(this);
        // Binds serviceLogo, which setService also uses.
        ButterKnife.bind(this);
    }

    @Override
    public void setExitPath(ExitPath exitPath) {
        this.exitPath = exitPath;
    }

    @Override
    public MeteringViewUsageType getViewType() {
        return MeteringViewUsageType.roadblockPage;
    }

    @Override
    public String getService() {
        return service;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (displayed) {
            // The event names the service, the roadblock view type and the exit path in effect at
            // detach.
            UsageEvent.create(EventAction.display_page, EventCategory.partner)
                    .set(CommonEventData.target_id, service)
                    .set(CommonEventData.display_style, MeteringViewUsageType.roadblockPage)
                    .set(CommonEventData.method, exitPath)
                    .submit();
        }
    }

    @Override
    public final void onFlipStateChanged(boolean discernible, int uniqueId) {
        if (discernible) {
            // Only a discernible state with uniqueId 0 counts as displayed; other ids are ignored.
            if (uniqueId == 0) {
                displayed = true;
            }
        }
    }
}
