package flipboard.gui.firstrun;

/**
 * Posted from bind to ask the picker list for more topics.
 */
final class TopicMagazinePickerAdapter$2 implements Runnable {
    final TopicMagazinePickerAdapter adapter;

    TopicMagazinePickerAdapter$2(TopicMagazinePickerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        adapter.cloud.pickerList.loadMoreTopics();
    }
}
