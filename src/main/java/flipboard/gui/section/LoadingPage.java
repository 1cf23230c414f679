package flipboard.gui.section;

import android.content.Context;
import android.view.LayoutInflater;

import flipboard.app.R;
import flipboard.gui.NoContentView;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/**
 * The page a section shows while it has no pages yet: a busy indicator with a loading text, which
 * showEmptyState turns into the section's empty-feed panel (see NoContentView), with its button
 * where the section has one.
 */
public class LoadingPage extends GroupPageView {
    final NoContentView noContentView;

    public LoadingPage(Context context, Section section, String navFrom) {
        super(context, null, section, navFrom);
        // The view is inflated without attaching it to the page, then passed to addContentView so
        // it is placed in the page's content area.
        noContentView = (NoContentView) LayoutInflater.from(context).inflate(R.layout.no_content_view, this, false);
        noContentView.setSection(section);
        addContentView(noContentView);
    }

    /**
     * Shows the busy indicator and the loading text.
     */
    final void showLoading() {
        noContentView.setLoading(true);
    }

    /**
     * Shows that the section has nothing to show; it may be called from any thread.
     */
    public final void showEmptyState() {
        // View changes must run on the UI thread, so this posts there. showLoading does no such
        // hop and must already be called on the main thread.
        FlipboardManager.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                noContentView.setLoading(false);
            }
        });
    }

    /**
     * Puts the loading page into its loading state; run on the main thread when the page is shown.
     */
    static final class ShowLoadingRunnable implements Runnable {
        final LoadingPage page;

        ShowLoadingRunnable(LoadingPage page) {
            this.page = page;
        }

        @Override
        public final void run() {
            page.showLoading();
        }
    }
}
