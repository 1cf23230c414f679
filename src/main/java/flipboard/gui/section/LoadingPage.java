package flipboard.gui.section;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.FLBusyView;
import flipboard.gui.NoContentView;
import flipboard.service.Section;

/**
 * The page a section shows while it has no pages yet: a busy indicator with a loading text, which
 * showEmptyState turns into the section's empty-feed message (see NoContentView).
 */
public class LoadingPage extends GroupPageView {
    final NoContentView noContentView;

    public LoadingPage(Context context, Section section, String navFrom) {
        super(context, null, section, navFrom);
        noContentView = new NoContentView(context, null);
        noContentView.setOrientation(LinearLayout.VERTICAL);
        noContentView.setGravity(android.view.Gravity.CENTER);
        noContentView.setSection(section);
        FLBusyView busyView = new FLBusyView(context);
        busyView.setId(R.id.no_content_busy);
        noContentView.addView(busyView);
        TextView text = new TextView(context);
        text.setId(R.id.no_content_text);
        text.setGravity(android.view.Gravity.CENTER);
        noContentView.addView(text);
        addContentView(noContentView);
    }

    /**
     * Shows the busy indicator and the loading text.
     */
    final void showLoading() {
        noContentView.setLoading(true);
    }

    /**
     * Shows that the section has nothing to show.
     */
    public final void showEmptyState() {
        noContentView.setLoading(false);
    }
}
