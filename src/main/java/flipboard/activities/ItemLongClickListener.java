package flipboard.activities;

/**
 * Opens the tuning menu (mute, hide and the like) of the item a sheet was opened for.
 */
public interface ItemLongClickListener {
    /**
     * Called after the sheet has closed. It takes no item, so the listener must hold its own.
     */
    void onLongClick();
}
