/*
 * Refreshes the picker's title, cancel label and Next button styling each time a topic is picked
 * or unpicked, comparing the selected count with the minimum.
 */
package flipboard.activities;

import android.content.res.Resources;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import flipboard.app.R;
import flipboard.gui.firstrun.OnSelectedTopicsChangedListener;
import flipboard.model.TopicInfo;
import flipboard.toolbox.Format;

import java.util.Map;

final class SelectedTopicsListener implements OnSelectedTopicsChangedListener {
    final TopicPickerFragment owner;

    SelectedTopicsListener(TopicPickerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onTopicSelectionChanged(TopicInfo item, Map<String, TopicInfo> selectedTopics) {
        // The cancel button reads OK while nothing is selected and Cancel otherwise.
        owner.cancelButton.setText(owner.getResources().getString(selectedTopics.size() > 0 ? R.string.cancel_button : R.string.ok_button));
        if (!selectedTopics.isEmpty()) {
            if (selectedTopics.size() == 1) {
                owner.titleView.setText(R.string.following_1_topic);
            } else if (owner.inAppPicker || selectedTopics.size() < owner.minTopicCount) {
                owner.titleView.setText(Format.format(owner.getResources().getString(R.string.following_n_topics), selectedTopics.size()));
            } else if (selectedTopics.size() == owner.minTopicCount && item.isSelected) {
                owner.titleView.setText(owner.getResources().getString(R.string.first_launch_great_picks));
                Animation anim = AnimationUtils.loadAnimation(owner.getActivity(), R.anim.button_pop);
                owner.titleView.setAnimation(anim);
            }
        } else {
            // With no picks, first run asks for the minimum number of topics, and the in-app
            // picker shows its generic prompt.
            Resources resources = owner.getResources();
            String text = Format.format(resources.getString(R.string.first_launch_follow_n_more_topics, owner.minTopicCount));
            if (owner.inAppPicker) {
                text = resources.getString(R.string.follow_some_topics);
            }
            owner.titleView.setText(text);
        }

        // Next is styled as active from the minimum upward and greyed below it; with the in-app
        // minimum of 0 it always looks active.
        if (selectedTopics.size() >= owner.minTopicCount) {
            owner.nextButton.setBackgroundResource(R.drawable.paperbutton_round);
            owner.nextButton.setTextColor(owner.getResources().getColor(R.color.gray_dark));
        } else if (selectedTopics.size() < owner.minTopicCount) {
            owner.nextButton.setTextColor(owner.getResources().getColor(R.color.gray_medium));
            owner.nextButton.setBackgroundColor(owner.getResources().getColor(android.R.color.transparent));
        }
    }
}
