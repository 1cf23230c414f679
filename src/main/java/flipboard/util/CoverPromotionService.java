package flipboard.util;

import android.content.ContentResolver;
import android.net.Uri;

import flipboard.activities.FlipboardActivity;
import flipboard.service.FlipboardManager;
import flipboard.service.ResultObserver;
import flipboard.service.Section;
import flipboard.toolbox.ToolboxUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A magazine's cover: it promotes an item to be the cover, or with none resets the cover to the
 * magazine's own choice. It also turns the image picked for a cover into a file to upload.
 */
public final class CoverPromotionService {
    public static final Log log = Log.getLog("cover-promotion");

    private CoverPromotionService() {
    }

    /**
     * Asks the server to make the item the magazine's cover; a null item resets it.
     */
    public static void resetCover(Section magazine, String itemId, ResultObserver observer) {
        Map<String, String> form = new HashMap<>();
        form.put("target", magazine.descriptor.remoteid);
        form.put("oid", itemId);
        FlipboardManager.instance.getFlap().post("v1/curator/promoteToCover/{uid}", form, flipboard.model.FLObject.class, observer);
    }

    /**
     * The path of a file holding the image at the address: a file address gives its path, a
     * content address is copied to a file of the app's cache, and anything else is taken as a path.
     * Null when the content can't be read.
     */
    public static String getFilePath(FlipboardActivity activity, String url) {
        Uri uri = Uri.parse(url);
        // A file address names a file already on disk; no copy is made.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // A plain path like "/data/pic.jpg" has no scheme and comes back unchanged, as do other
        // schemes.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return url;
        }
        // The time in the name gives each copy its own file; the copies are not deleted here.
        File file = new File(activity.getCacheDir(), "cover_upload_" + System.currentTimeMillis());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            // openInputStream can return null when the provider gives no stream.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end; otherwise it blocks for at least one byte, so 0 never
            // ends the loop early.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            log.warning("cannot read %s: %-e", url, e);
            return null;
        } finally {
            ToolboxUtils.closeQuietly(in);
            ToolboxUtils.closeQuietly(out);
        }
    }
}
