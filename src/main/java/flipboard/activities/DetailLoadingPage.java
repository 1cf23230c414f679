package flipboard.activities;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLTextView;
import flipboard.gui.NoContentView;

/**
 * The page the detail reader shows while it waits for its item to arrive with the section:
 * {@link #contentView} says "loading" beside a spinner ({@code loading_indicator_with_text}), and
 * once loading ends without the item it says why there is nothing to show.
 */
public class DetailLoadingPage extends FrameLayout {
    final DetailActivity activity;
    public final NoContentView contentView;

    /**
     * activity.section is read now; a section set later does not reach contentView.
     */
    public DetailLoadingPage(Context context, DetailActivity activity) {
        super(context);
        this.activity = activity;
        setBackgroundResource(R.color.background_light);
        contentView = new NoContentView(context, null);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setGravity(Gravity.CENTER);
        contentView.setSection(activity.section);

        LinearLayout indicator = new LinearLayout(context);
        // startLoading finds the indicator by this id.
        indicator.setId(R.id.loading_indicator_with_text);
        indicator.setGravity(Gravity.CENTER);
        FLBusyView busy = new FLBusyView(context);
        busy.setId(R.id.no_content_busy);
        indicator.addView(busy);
        contentView.addView(indicator);

        FLTextView text = new FLTextView(context);
        text.setId(R.id.no_content_text);
        text.setGravity(Gravity.CENTER);
        contentView.addView(text);
        // The content view fills the whole page, so its gravity centres the spinner and text on
        // screen.
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the spinner and the loading text (or that the network is off).
     */
    public void startLoading() {
        // Always found, because the constructor adds it to this page.
        findViewById(R.id.loading_indicator_with_text).setVisibility(VISIBLE);
        contentView.setLoading(true);
    }
}
