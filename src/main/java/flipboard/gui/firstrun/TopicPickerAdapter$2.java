package flipboard.gui.firstrun;

/**
 * Posted from bind to load more topics once the list end is near.
 */
final class TopicPickerAdapter$2 implements Runnable {
    final TopicPickerAdapter adapter;

    TopicPickerAdapter$2(TopicPickerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        adapter.cloud.pickerList.loadMoreTopics();
    }
}
