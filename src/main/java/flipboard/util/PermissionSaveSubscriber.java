/*
 * Receives the result of the storage permission request. When permission is granted, it logs a
 * save_image usage event and starts downloading the item's largest image with a
 * SaveImageDownloadListener attached. A progress dialog appears only if the download is not ready
 * yet. A denied permission shows a failure toast instead.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.analytics.UsageReporter;
import flipboard.app.R;
import flipboard.io.Download;
import flipboard.io.DownloadListener;
import flipboard.io.DownloadManager;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.lifecycle.ResponseSubscriber;
import flipboard.toolbox.usage.UsageEvent;

final class PermissionSaveSubscriber extends ResponseSubscriber {

    final FlipboardActivity activity;
    final FeedItem item;
    final Section section;

    PermissionSaveSubscriber(FlipboardActivity activity, FeedItem item, Section section) {
        this.activity = activity;
        this.item = item;
        this.section = section;
    }

    @Override
    public final void onNext(Object granted) {
        // The emitted value is cast to Boolean, so it must be a Boolean.
        if ((Boolean) granted) {
            // An item that cannot give a saveable image is logged as an unwanted event and dropped
            // with no message to the user.
            if (!item.canSaveImage()) {
                UsageReporter.logEvent(UsageEvent.EventAction.unwanted, "try_save_invalid_image");
                return;
            }

            UsageEvent event = UsageEvent.create(UsageEvent.EventAction.save_image, UsageEvent.EventCategory.general);
            // The section is optional; without it the event carries no section id.
            if (section != null) {
                event.set(UsageEvent.CommonEventData.section_id, section.descriptor.remoteid);
            }
            if (item != null) {
                event.set(UsageEvent.CommonEventData.item_id, item.id).set(UsageEvent.CommonEventData.item_type,
                        item.type).set(UsageEvent.CommonEventData.url, item.sourceURL)
                        .set(UsageEvent.CommonEventData.display_style, item.getDisplayStyle());
            }
            event.submit();

            FlipboardManager manager = FlipboardManager.instance;
            String remoteURL = item.getLargestUrl();
            assert remoteURL != null;

            Download download = DownloadManager.instance.requestDownload(remoteURL, true, false);
            final DownloadListener handler = new SaveImageDownloadListener(item, activity, manager);
            // A download that is already ready gets no progress dialog; the handler is still added
            // below to do the save.
            if (!download.isReady()) {
                ImageSaver.showSavingProgress(activity, download, handler);
            }
            download.addListener(handler);
        } else {
            activity.getToaster().show(R.drawable.progress_fail, activity.getString(R.string.save_image_failed));
        }
    }
}
