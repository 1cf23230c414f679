/*
 * Menu listener for a single-image detail page. The save-image item wraps the activity's image URL
 * in a synthetic FeedItem, as both its large image and its source URL, and passes it to ImageSaver
 * with the current section. It returns true only for that item and leaves other menu clicks
 * unhandled.
 */
package flipboard.activities;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.util.ImageSaver;

final class DetailActivity$5 implements Toolbar.OnMenuItemClickListener {
    final DetailActivity activity;

    DetailActivity$5(DetailActivity _activity) {
        activity = _activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_save_image) {
            FeedItem feedItem = new FeedItem("synthetic-client-unknown-item-type");
            feedItem.image = new Image();
            feedItem.image.largeURL = activity.imageUrl;
            feedItem.sourceURL = activity.imageUrl;
            feedItem.image.largeURL = activity.imageUrl;
            ImageSaver.saveImage(activity, feedItem, activity.section);
            return true;
        }
        return false;
    }
}
