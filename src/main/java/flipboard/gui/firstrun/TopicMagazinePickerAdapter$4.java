package flipboard.gui.firstrun;

/**
 * Posted when the footer is bound to ask the picker list for more topics.
 */
final class TopicMagazinePickerAdapter$4 implements Runnable {
    final TopicMagazinePickerAdapter adapter;

    TopicMagazinePickerAdapter$4(TopicMagazinePickerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        adapter.cloud.pickerList.loadMoreTopics();
    }
}
