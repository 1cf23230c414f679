package flipboard.gui.firstrun;

/**
 * Told when the topics selected in a {@link TopicMagazinePickerCloud} change; a change of the
 * selection is one.
 */
public interface TopicsChangedListener extends PickerSelectionListener {
    void onTopicsChanged();

    @Override
    default void onSelectionChanged() {
        onTopicsChanged();
    }
}
