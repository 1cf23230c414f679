/*
 * Ends the first-run flow from the host activity; posted to the main thread after the account flow
 * succeeds.
 */
package flipboard.activities;

import flipboard.util.FirstRunHelper;

final class ShowBuildingRunnable implements Runnable {
    final TopicPickerFragment owner;

    ShowBuildingRunnable(TopicPickerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        FirstRunHelper.finishFirstRun((FlipboardActivity) owner.getActivity());
    }
}
