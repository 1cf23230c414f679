package flipboard.util;

import android.content.Intent;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.LaunchActivity;
import flipboard.gui.section.SectionFragment$FLipHintType;
import flipboard.model.FirstRunSection;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.lifecycle.ResponseSubscriber;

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
        // The picks are cleared before following, so a second call finds null and follows nothing
        // again.
        manager.selectedFirstRunSections = null;
        // With no picks, an empty list still reaches the subscriber, so the home section opens all
        // the same.
        Observable<List<Section>> followed = chosen != null && !chosen.isEmpty()
                ? manager.user.followSections(new ArrayList<>(chosen))
                : Observable.just(Collections.<Section>emptyList());
        followed.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OpenHomeSubscriber(activity));
    }

    /**
     * Once the picked sections are followed: replaces the first-run screens
     * with the home section, or with the launcher when the user has none, with the flip hint toast.
     */
    static final class OpenHomeSubscriber extends ResponseSubscriber<List<Section>> {
        final FlipboardActivity activity;

        OpenHomeSubscriber(FlipboardActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onNext(List<Section> sections) {
            FlipboardManager manager = FlipboardManager.instance;
            Section home = manager.user.coverStories;
            Intent intent = home != null ? home.buildIntent(activity, "firstlaunch") : LaunchActivity.createIntent(activity);
            // The new user's first look at the home section hints that its pages flip.
            intent.putExtra("extra_show_flip_hint_toast", SectionFragment$FLipHintType.flipToast.name());
            // NEW_TASK with CLEAR_TASK drops the first-run screens from the back stack, so back
            // cannot return to them.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            // This activity is finished too, in case it is not in the cleared task.
            activity.finish();
        }
    }
}
