/*
 * Shows the converted topic search results in the picker list; the fragment posts it to the UI
 * thread after a search returns.
 */
package flipboard.activities;

import flipboard.gui.firstrun.TopicPickerCloud;

import java.util.ArrayList;

final class SearchResultsRunnable implements Runnable {
    final TopicPickerFragment owner;
    final ArrayList topics;

    SearchResultsRunnable(TopicPickerFragment owner, ArrayList topics) {
        this.owner = owner;
        this.topics = topics;
    }

    @Override
    public void run() {
        TopicPickerCloud cloud = owner.topicCloud;
        cloud.pickerList.showSearchResults(topics);
    }
}
