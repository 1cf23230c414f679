package flipboard.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's own links ("flipboard://showSection/ID", or any such link with a "sectionid"
 * value) in the app.
 */
public final class FlipboardUrlHandler {
    private FlipboardUrlHandler() {
    }

    /**
     * Returns false for a link the app does not handle, so the caller can open it elsewhere.
     */
    public static boolean handleUrl(Context context, Uri uri, String navFrom, Intent referringIntent) {
        String sectionId = uri.getQueryParameter("sectionid");
        if (sectionId == null && "showSection".equals(uri.getHost()) && uri.getPath() != null && uri.getPath().length() > 1) {
            sectionId = uri.getPath().substring(1);
        }
        User user = FlipboardManager.instance.user;
        if (sectionId == null || user == null) {
            return false;
        }
        Section section = user.getSection(sectionId);
        if (section == null) {
            // A section the user does not follow is kept as a temporary section, so later lookups
            // by this id find the same object.
            section = new Section(sectionId, uri.getQueryParameter("title"), null, null, false);
            user.addTempSection(section);
        }
        Intent intent = section.buildIntent(context, navFrom);
        if (referringIntent != null) {
            intent.putExtras(referringIntent);
        }
        // Required when the context is not an activity, since the activity then starts outside any
        // existing task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
