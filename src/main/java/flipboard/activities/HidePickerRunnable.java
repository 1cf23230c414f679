/*
 * Hides all picker lists; posted to the UI thread when search asks to hide the topic list.
 */
package flipboard.activities;

import flipboard.gui.firstrun.PickerList;

final class HidePickerRunnable implements Runnable {
    final TopicPickerFragment owner;

    HidePickerRunnable(TopicPickerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.topicCloud.pickerList.setDisplayState(PickerList.DisplayState.HIDE_ALL);
    }
}
