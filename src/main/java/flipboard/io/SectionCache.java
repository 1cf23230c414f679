package flipboard.io;

import flipboard.app.FlipboardApplication;
import flipboard.json.JsonUtils;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.ToolboxUtils;
import flipboard.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the items of sections on disk, one JSON file per section under the app's files folder,
 * named after the section's remote id, so a section opened again shows its items before the next
 * fetch. Writes go to a temporary file first, so a reader never sees half a file.
 */
public final class SectionCache {
    static final Log log = Log.getLog("sectioncache");

    private SectionCache() {
    }

    static File fileFor(Section section) {
        File dir = new File(FlipboardApplication.instance.getFilesDir(), "sections");
        // Sections with the same remote id share one file.
        return new File(dir, ToolboxUtils.sha1(section.descriptor.remoteid));
    }

    /**
     * Stores the section's current items, replacing what was kept for it.
     */
    public static void add(Section section) {
        File file = fileFor(section);
        // One lock for every section, so a write, load or remove of the same file never overlap
        // within the process.
        synchronized (SectionCache.class) {
            file.getParentFile().mkdirs();
            File tmp = new File(file.getPath() + ".tmp");
            // The whole list is written each time; an empty list gives a file holding an empty
            // array, not a missing file.
            FeedItem[] items = section.items.toArray(new FeedItem[0]);
            JsonUtils.writeToFile(items, tmp);
            // A failed rename leaves any earlier file as it was and removes the temporary one.
            if (!tmp.renameTo(file)) {
                log.warning("could not store the items of %s", section.descriptor.remoteid);
                tmp.delete();
            }
        }
    }

    /**
     * Drops what was kept for the section.
     */
    public static void remove(Section section) {
        synchronized (SectionCache.class) {
            fileFor(section).delete();
        }
    }

    /**
     * The items kept for the section, or null when none are.
     */
    public static List<FeedItem> load(Section section) {
        File file = fileFor(section);
        synchronized (SectionCache.class) {
            if (!file.exists()) {
                return null;
            }
            FeedItem[] items = JsonUtils.fromFile(file, FeedItem[].class);
            // A new ArrayList, so callers may change it; null from the reader also gives null.
            return items == null ? null : new ArrayList<>(Arrays.asList(items));
        }
    }
}
