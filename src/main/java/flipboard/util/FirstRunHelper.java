package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FirstRunSection;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Ends first-run: the user follows the sections picked in it
 * ({@link FlipboardManager#selectedFirstRunSections}), first-run is marked done and the home
 * section opens in place of the first-run screen.
 */
public final class FirstRunHelper {

    private FirstRunHelper() {
    }

    public static void finishFirstRun(FlipboardActivity activity) {
        FlipboardManager manager = FlipboardManager.instance;
        Set<FirstRunSection> chosen = manager.selectedFirstRunSections;
        manager.selectedFirstRunSections = null;
        Observable<List<Section>> followed = chosen != null && !chosen.isEmpty()
                ? manager.user.followSections(new ArrayList<>(chosen))
                : Observable.just(Collections.<Section>emptyList());
        followed.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FirstRunHelper$1(activity));
    }
}
