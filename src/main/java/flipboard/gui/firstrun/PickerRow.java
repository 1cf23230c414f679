package flipboard.gui.firstrun;

/**
 * A row of the topic and magazine picker, telling which kind of view shows it: 0 a row of topics,
 * 1 a row of magazines, 2 the introduction.
 */
public interface PickerRow {
    /**
     * Returns 0, 1 or 2 as listed above; each value needs its own kind of view.
     */
    int getViewType();
}
