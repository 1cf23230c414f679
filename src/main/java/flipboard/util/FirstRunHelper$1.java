package flipboard.util;

import android.content.Intent;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.LaunchActivity;
import flipboard.gui.section.SectionFragment$FLipHintType;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.lifecycle.ResponseSubscriber;

import java.util.List;

/**
 * Once the picked sections are followed: replaces the first-run screens
 * with the home section, or with the launcher when the user has none, with the flip hint toast.
 */
final class FirstRunHelper$1 extends ResponseSubscriber<List<Section>> {
    final FlipboardActivity activity;

    FirstRunHelper$1(FlipboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNext(List<Section> sections) {
        FlipboardManager manager = FlipboardManager.instance;
        Section home = manager.user.coverStories;
        Intent intent = home != null ? home.buildIntent(activity, "firstlaunch") : LaunchActivity.createIntent(activity);
        // The new user's first look at the home section hints that its pages flip.
        intent.putExtra("extra_show_flip_hint_toast", SectionFragment$FLipHintType.flipToast.name());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
