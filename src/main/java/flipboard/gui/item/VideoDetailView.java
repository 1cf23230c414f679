/*
 * Shows a video item in the detail screen as an image with a title, an author line and a play
 * button. onFinishInflate looks up these views and sets up the image, so setItem must come after
 * inflation; setItem then fills them and sets up the social bar through DetailActivity.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import flipboard.activities.DetailActivity;
import flipboard.app.R;
import flipboard.gui.AutoSizeTextView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.ImageLoadListener;
import flipboard.io.CachedImage;
import flipboard.io.Download;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.gui.section.ItemAuthorNames;

public class VideoDetailView extends FLRelativeLayout implements DetailItemView {

    FLImageView image;
    private AutoSizeTextView titleView;
    private AutoSizeTextView sourceView;
    private View playButton;
    private FeedItem item;
    String title;

    public VideoDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItem(FeedItem item) {
        this.item = item;
        // A missing item or title leaves title null. The item itself must be non-null, because
        // getImage is called on it right after.
        if (item != null && item.title != null) {
            title = item.title;
        } else {
            title = null;
        }

        image.setImage(item.getImage());

        titleView.setText(title);
        // The image and the play button are tagged with the item, so their handlers can recover
        // it.
        image.setTag(item);
        playButton.setTag(item);

        sourceView.setText(ItemAuthorNames.getAuthorNames(item));

        // The view must be hosted in a DetailActivity, or this cast throws.
        DetailActivity activity = (DetailActivity) getContext();
        DetailActivity.setupSocialBar(this, item, activity);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        image = (FLImageView) findViewById(R.id.image);
        image.setListener(new ImageLoadListener() {
            @Override
            public void onImageLoaded(final CachedImage ci) {
                if (ci != null && ci.isAvailable()) {
                    FlipboardManager.instance.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            }

            @Override
            public void onDownloadFailed() {

            }

            @Override
            public void onDownloadStatus(Download.Status status) {

            }
        });
        // The image fades in, is not scaled, and uses FIT alignment, so the whole frame shows.
        image.setFade(true);
        image.setScaling(false);
        image.setAlign(FLImageView.Align.FIT);
        titleView = (AutoSizeTextView) findViewById(R.id.title);
        sourceView = (AutoSizeTextView) findViewById(R.id.source);
        playButton = findViewById(R.id.video_play_button);
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
