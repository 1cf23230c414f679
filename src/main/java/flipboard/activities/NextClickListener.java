/*
 * Handles the Next or Done tap: it checks that enough topics are selected, turns them into
 * numbered first-run sections, and then either hands them to the first-run flow or saves them to
 * the current user. In first run the sections are stored on the manager. Then one of three things
 * follows: a no-network dialog, a direct finish, or the account flow, whose result comes back to
 * the fragment under request code 7737. In the in-app picker the save runs on an I/O thread, and
 * the activity finishes on the main thread afterwards.
 */
package flipboard.activities;

import android.content.Intent;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.ToastUtil;
import flipboard.io.NetworkManager;
import flipboard.model.FirstRunSection;
import flipboard.model.TopicInfo;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.util.AccountFlowLauncher;
import flipboard.util.FirstRunHelper;
import flipboard.util.LaunchDialogs;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

final class NextClickListener implements View.OnClickListener {
    final TopicPickerFragment owner;

    NextClickListener(TopicPickerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        Collection<TopicInfo> topics = owner.topicCloud.getSelectedTopics().values();
        // With too few picks, for example a minimum of 3 and 1 chosen, first run shows a toast
        // asking for 2 more. The in-app picker's minimum is 0, so it never stops here.
        if (topics.size() < owner.minTopicCount) {
            if (!owner.inAppPicker) {
                String message = Format.format(owner.getResources().getString(R.string.first_launch_follow_n_more_topics),
                        owner.minTopicCount - topics.size());
                ToastUtil.showToast((FlipboardActivity) owner.getActivity(), message);
            }
            return;
        }
        // Marks the submit so the fragment's exit event reports success and later enter and exit
        // events are suppressed.
        owner.topicsSelected = true;
        // 0 means no progress dialog; the account-flow path and the offline path show none.
        int progressTextID = 0;
        if (owner.inAppPicker) {
            progressTextID = R.string.following_topics;
        } else if (FlipboardManager.instance.skipAccountSetup && NetworkManager.instance.isConnected()) {
            progressTextID = R.string.building_your_flipboard;
        }
        if (progressTextID != 0) {
            ((FlipboardActivity) owner.getActivity()).progressDialog().setMessage(progressTextID).show();
        }

        Set<FirstRunSection> sections = new HashSet<FirstRunSection>();
        int position = 0;
        for (TopicInfo item : topics) {
            FirstRunSection section = new FirstRunSection();
            section.title = item.title;
            section.remoteid = item.remoteid;
            // Positions follow the iteration order of the selected-topics map, starting at "0".
            section.position = String.valueOf(position);
            section.feedType = item.feedType;
            sections.add(section);
            position++;
        }

        if (!owner.inAppPicker) {
            FlipboardManager.instance.selectedFirstRunSections = sections;
            if (!NetworkManager.instance.isConnected()) {
                LaunchDialogs.showNoNetworkDialog((FlipboardActivity) owner.getActivity());
            } else if (FlipboardManager.instance.skipAccountSetup) {
                FirstRunHelper.finishFirstRun((FlipboardActivity) owner.getActivity());
            } else {
                Intent intent = AccountFlowLauncher.createIntent((FlipboardActivity) owner.getActivity(), true, null,
                        owner.navFrom);
                owner.startActivityForResult(intent, 7737);
            }
        } else {
            // The current user is the single emitted item; SaveSectionsAction adds the sections to
            // it off the main thread.
            Observable
                    .from(new User[]{FlipboardManager.instance.user})
                    .subscribeOn(Schedulers.io())
                    .doOnNext(new SaveSectionsAction(this, sections))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnCompleted(new FinishActivityAction(this)).subscribe();
        }
    }
}
