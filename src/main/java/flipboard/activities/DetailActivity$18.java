/*
 * Observes the section while onCreate waits for an item that is not loaded yet. Each END_UPDATE
 * unregisters the observer and looks the item up by id. If found, it posts the view setup to the
 * main thread. If not, and the section has items, has not reached its end and fewer than 40
 * updates have arrived, it re-registers and asks for more after 50 ms. When it gives up, and the
 * activity is not finishing, it posts a step that stops the loading page's loading state.
 */
package flipboard.activities;

import flipboard.service.FeedItemFilter;
import flipboard.service.Section;
import flipboard.toolbox.Observer;
import flipboard.util.Log;

final class DetailActivity$18 implements Observer {
    /**
     * Counts END_UPDATE messages; retries stop once it reaches 40, so at most 40 section updates
     * are handled.
     */
    int attempts;
    final DetailActivity activity;

    DetailActivity$18(DetailActivity _activity) {
        activity = _activity;
    }

    @Override
    public final void update(Object source, Object msg, Object arg) {
        Section.Message message = (Section.Message) msg;
        switch (message) {
            case END_UPDATE:
                attempts++;
                activity.section.removeObserver(this);
                activity.waitingForSection = false;
                if (activity.section.hasItems()) {
                    activity.feedItem = activity.section.getItemByIdString(activity.itemId);
                    activity.feedItem = FeedItemFilter.filter(activity.feedItem);
                    if (activity.feedItem != null) {
                        activity.currentItem = activity.feedItem;
                        // When the activity is finishing, the switch ends here, so no view is
                        // built and no retry is scheduled.
                        if (activity.isFinishing()) {
                            break;
                        }
                        activity.flipboardManager.postOnMainThread(new DetailActivity$18$1(this));
                    }
                } else {
                    Log.main.warning("Section has no items in detailview");
                }
                if (activity.feedItem == null) {
                    if (activity.section.hasItems() && attempts < 40 && !activity.section.hasReachedEnd()) {
                        // Keep loading until the item shows up
                        activity.waitingForSection = true;
                        activity.section.addObserver(this);
                        activity.flipboardManager.postDelayed(50, new DetailActivity$18$2(this));
                        break;
                    }
                    Log.main.warning("DetailView is null after section load, showing no-content view instead");
                    if (!activity.isFinishing()) {
                        activity.flipboardManager.postOnMainThread(new DetailActivity$18$3(this));
                    }
                }
                break;
            case IN_PROGRESS:
                activity.flipboardManager.postOnMainThread(new DetailActivity$18$4(this, arg));
                break;
            default:
                break;
        }
    }
}
