package flipboard.service;

import flipboard.activities.FlipboardActivity;
import flipboard.util.Callback2;

import java.util.List;

/**
 * Makes sections readable offline: fetches each one afresh and has its items' content downloaded
 * into the cache (the items it holds when a fetch is already running).
 */
public class OfflineSyncTask {
    final FlipboardActivity activity;
    final List<Section> sections;

    public OfflineSyncTask(FlipboardActivity activity, List<Section> sections) {
        this.activity = activity;
        this.sections = sections;
    }

    public void start() {
        for (final Section section : sections) {
            // A forced fetch. The callback gets null when the fetch fails, and then nothing is
            // prefetched for that section.
            boolean fetching = section.fetch(true, new Callback2<Section>() {
                @Override
                public void invoke(Section fetched) {
                    if (fetched != null) {
                        FlipboardManager.instance.prefetchItems(fetched.getItemsCopy());
                    }
                }
            }, null);
            // fetch returns false when a fetch is already running, so the items held now are
            // prefetched instead.
            if (!fetching) {
                FlipboardManager.instance.prefetchItems(section.getItemsCopy());
            }
        }
    }
}
