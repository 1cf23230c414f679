/*
 * Starts saving a feed item's image: saveImage asks the activity for write-storage permission and
 * hands the answer to PermissionSaveSubscriber, which starts the download. showSavingProgress is
 * the shared helper that puts up a blocking, indeterminate progress dialog under the tag
 * "saving_image"; the success and failure runnables later look the dialog up by that tag to
 * dismiss it.
 */
package flipboard.util;

import android.Manifest;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.ProgressDialogFragment;
import flipboard.io.Download;
import flipboard.io.DownloadListener;
import flipboard.model.FeedItem;
import flipboard.service.Section;

public class ImageSaver {

    public static Log log = Log.getLog("imageSave");

    /**
     * Takes the text after the last slash, trims it and prefixes a dot, so "image/png " gives
     * ".png"; a string with no slash gives null.
     */
    public static  String getExtension(String mime_type) {
        int i = mime_type.lastIndexOf('/');
        if (i >= 0) {
            return "." + mime_type.substring(i + 1, mime_type.length()).trim();
        }
        return null;
    }

    /**
     * Downloads the image corresponding to item.
     */
    public static void saveImage(FlipboardActivity activity, FeedItem item, Section section) {
        activity.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe(new PermissionSaveSubscriber(activity, item, section));
    }

    static void showSavingProgress(FlipboardActivity activity, Download download, DownloadListener listener) {
        ProgressDialogFragment dialog = new ProgressDialogFragment();
        dialog.setMessage(R.string.save_image_loading);
        dialog.indeterminate = true;
        dialog.cancelable = false;
        // If the dialog reports a cancel, this listener detaches the save handler from the
        // download, so no file is written when it finishes.
        dialog.listener = new SaveProgressDismissListener(download, listener);
        // The dialog appears only while the activity is running; otherwise the download goes on
        // with no progress shown.
        if (activity.isRunning) {
            dialog.show(activity.getSupportFragmentManager(), "saving_image");
        }
    }
}
