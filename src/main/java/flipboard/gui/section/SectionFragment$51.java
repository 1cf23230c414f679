/*
 * Waits for an ad's promoted-video download to end. Once it is ready, or it has timed out, not
 * been found or failed, the ad is given back to onAdReceived on the UI thread and the listener
 * removes itself from the download.
 */
package flipboard.gui.section;

import flipboard.analytics.UsageReporter;
import flipboard.io.Download;
import flipboard.io.DownloadListener;
import flipboard.model.Ad;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent.EventAction;

final class SectionFragment$51 extends DownloadListener {
    final SectionFragment fragment;
    final Ad ad;

    SectionFragment$51(SectionFragment sectionFragment, Ad ad) {
        this.fragment = sectionFragment;
        this.ad = ad;
    }

    @Override
    public final void update(Object source, Object msg, Object arg) {
        switch ((Download.Status) msg) {
            case Timeout:
            case NotFound:
            case Failed:
                // Logs the unavailable video as an unwanted event before the shared path below.
                UsageReporter.logEvent(UsageEvent.EventAction.unwanted, "promoted_video_download_unavailable");
                // a failed download is logged and then handled like a finished one
            case Ready:
                this.fragment.flipboardManager.runOnUiThread(new SectionFragment$51$1(this));
                ((Download) source).removeListener(this);
                return;
            default:
                // Any other status leaves the listener registered, so it keeps waiting.
                return;
        }
    }
}
