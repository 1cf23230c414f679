package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import flipboard.activities.DetailActivity;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLRelativeLayout;
import flipboard.model.FeedItem;

/**
 * An image item as a page of the tablet detail reader ({@code detail_item_image_tablet}): the
 * whole image with its title under the item's toolbar. A tap on the image (tagged with the item)
 * opens it full screen. The host must be a {@link DetailActivity}.
 */
public class ImageDetailTabletView extends FLRelativeLayout implements DetailItemView {
    FeedItem item;
    FLImageView image;
    TextView title;

    public ImageDetailTabletView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        image = (FLImageView) findViewById(R.id.image);
        image.setAlign(FLImageView.Align.FIT);
        title = (TextView) findViewById(R.id.title);
    }

    /**
     * item must not be null. Call only after inflation, since the views are looked up in
     * onFinishInflate.
     */
    public void setItem(FeedItem item) {
        this.item = item;
        image.setImage(item.getImage());
        // The tag tells the tap handler which item to open full screen.
        image.setTag(item);
        // A null or empty title hides the view, so no blank line takes space.
        if (item.title != null && item.title.length() > 0) {
            title.setText(item.title);
            title.setVisibility(VISIBLE);
        } else {
            title.setVisibility(GONE);
        }
        // The cast fails unless the host is a DetailActivity.
        DetailActivity.setupSocialBar(this, item, (DetailActivity) getContext());
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
