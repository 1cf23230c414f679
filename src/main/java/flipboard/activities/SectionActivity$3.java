package flipboard.activities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Closes every other section screen, for a section screen opened with
 * {@code should_finish_other_section_activites}. The section screens alive are those in
 * {@link #live}, where each is kept from its onCreate to its onDestroy.
 */
final class SectionActivity$3 implements Runnable {
    static final Set<SectionActivity> live = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<SectionActivity, Boolean>()));

    final SectionActivity activity;

    SectionActivity$3(SectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        List<SectionActivity> screens;
        synchronized (live) {
            screens = new ArrayList<>(live);
        }
        SectionActivity$3$1 finishOther = new SectionActivity$3$1(this);
        for (SectionActivity screen : screens) {
            finishOther.invoke(screen);
        }
    }
}
