/*
 * Shows one feed item as a card with an image, a title, an optional topic tag and a flip button,
 * in one of two layouts chosen by imageMode. bindItem fills the children from the item and stores
 * the section and item that the click handlers read later, and setImageMode rebinds the stored
 * item so the colors match the new mode. onMeasure sizes the children for the current mode.
 * onLayout stacks the title above the topic tag, measured up from the bottom edge, with the flip
 * button at the bottom right. A touch-feedback view is sized to span the whole card.
 */
package flipboard.gui.item;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.activities.DetailActivity;
import flipboard.activities.DetailActivityStayOnRotation;
import flipboard.activities.FlipboardActivity;
import flipboard.analytics.SourceMagazineTracker;
import flipboard.app.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.TopicTagView;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;
import flipboard.service.Section;
import flipboard.util.FlipboardUtil;
import flipboard.util.SocialActions;

public class SimplePostItemView extends FLViewGroup implements FeedItemHolder {

    /**
     * A value of 1 selects the layout where the image fills the whole card and the title is light;
     * any other value puts the image in the right third of the card with dark title text.
     */
    int imageMode = 0;

    @Bind(R.id.simple_post_item_image) FLImageView imageView;
    @Bind(R.id.simple_post_item_title) FLStaticTextView titleTextView;
    @Bind(R.id.simple_post_item_topic_tag) TopicTagView topicTagView;
    @Bind(R.id.simple_post_item_topic_flip_button) FLChameleonImageView flipButtonView;
    @Bind(R.id.simple_post_item_touch_feedback) View touchFeedbackView;

    private FeedItem feedItem;
    private Section section;
    private String from;

    public SimplePostItemView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public SimplePostItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public SimplePostItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.simple_post_item, this);
        ButterKnife.bind(this);
        // Animated GIFs are turned off for the image in every mode.
        imageView.setAllowAnimatedGif(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int myWidth = MeasureSpec.getSize(widthMeasureSpec);
        int myHeight = MeasureSpec.getSize(heightMeasureSpec);
        int exactWidthMeasureSpec = MeasureSpec.makeMeasureSpec(myWidth, MeasureSpec.EXACTLY);
        int exactHeightMeasureSpec = MeasureSpec.makeMeasureSpec(myHeight, MeasureSpec.EXACTLY);

        // The touch-feedback view always gets the card's full size, whatever the mode.
        touchFeedbackView.measure(exactWidthMeasureSpec, exactHeightMeasureSpec);
        // The flip button is measured first, because its size decides how much room the tag and
        // title lose.
        measureChildView(flipButtonView, widthMeasureSpec, heightMeasureSpec);
        if (imageMode == 1) {
            imageView.measure(exactWidthMeasureSpec, exactHeightMeasureSpec);
            int imageSpace = getChildWidth(flipButtonView);
            // The flip button's width is passed as used width. For example, a card 900 wide with a
            // 100-wide button leaves the tag at most 800, less its margins.
            measureChildWithMargins(topicTagView, widthMeasureSpec, imageSpace, heightMeasureSpec, 0);
            int topicTagSpace = getChildHeight(topicTagView);
            int flipButtonSpace = getChildHeight(flipButtonView);
            // The tag and the flip button share the bottom row, so the title loses the height of
            // the taller of the two.
            int topSpace = Math.max(topicTagSpace, flipButtonSpace);
            measureChildWithMargins(titleTextView, widthMeasureSpec, imageSpace, heightMeasureSpec, topSpace);
        } else {
            // The image takes a third of the width, for example 300 of a 900-wide card, with its
            // height taken from the parent spec.
            int imageSize = myWidth / 3;
            int imageSpec = MeasureSpec.makeMeasureSpec(imageSize, MeasureSpec.EXACTLY);
            measureChildWithMargins(imageView, imageSpec, 0, heightMeasureSpec, 0);
            int imageSpace = imageView.getMeasuredWidth();
            int flipButtonSpace = getChildWidth(flipButtonView);
            // The image and the flip button both sit at the right edge, so the text keeps clear of
            // whichever of them is wider.
            imageSpace = Math.max(imageSpace, flipButtonSpace);
            measureChildWithMargins(topicTagView, widthMeasureSpec, imageSpace, heightMeasureSpec, 0);
            int topicTagSpace = getChildHeight(topicTagView);
            measureChildWithMargins(titleTextView, widthMeasureSpec, imageSpace, heightMeasureSpec, topicTagSpace);
        }
        setMeasuredDimension(myWidth, myHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int width = right - left;
        int height = bottom - top;

        // After these steps, width is the content width, right is the right content edge and pb is
        // the bottom content edge. For example, left 0, right 900 and 20 padding on each side give
        // width 860 and right 880.
        width = width - paddingLeft - paddingRight;
        right = width + paddingLeft;
        int pb = height - getPaddingBottom();

        int x;
        int y;
        // The flip button is placed against the bottom-right content corner.
        layoutChildFromBottom(flipButtonView, pb, right - flipButtonView.getMeasuredWidth(), right, 5);

        if (imageMode == 1) {
            imageView.layout(0, 0, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());

            // With no topic tag, the title would otherwise sit on the flip button's row, so its
            // base moves up by the button's height.
            if (topicTagView.getVisibility() == View.GONE) {
                pb -= getChildHeight(flipButtonView);
            }
        } else {
            layoutView(imageView, right - imageView.getMeasuredWidth(), 0, imageView.getMeasuredHeight(), Gravity.CENTER);

            // center the title and topic tag vertically
            int stackedHeight = getTotalChildHeight(titleTextView, topicTagView);
            // Moving the bottom reference up by y centers the title and tag block. For example,
            // height 400 and a block 200 tall give y = 100.
            y = (height - stackedHeight) / 2;
            pb -= y;
        }

        x = paddingLeft;
        // The value returned for the tag is taken off pb, so the title is laid out directly above
        // the tag.
        int topBottom = layoutChildFromBottom(topicTagView, pb, x, x + topicTagView.getMeasuredWidth(), 3);
        pb -= topBottom;
        layoutChildFromBottom(titleTextView, pb, x, right, 3);

        touchFeedbackView.layout(0, 0, touchFeedbackView.getMeasuredWidth(), touchFeedbackView.getMeasuredHeight());
    }

    public int getImageMode() {
        return imageMode;
    }

    public void setImageMode(int newMode) {
        if (imageMode != newMode) {
            imageMode = newMode;
            if (feedItem != null) {
                bindItem(section, feedItem);
            }
        }
    }

    @Override
    public final void bindItem(Section s, FeedItem i) {
        // The item is also stored as the view's tag, so code that only holds the view can reach
        // the bound item.
        setTag(i);

        section = s;
        feedItem = i;


        // In mode 1 the title is light and the tag inverted, to stand out on the full-card image
        // or the black fallback background.
        if (imageMode == 1) {
            titleTextView.setTextColorResource(R.color.background_light);
            topicTagView.setInverted(true);
        } else {
            titleTextView.setTextColorResource(R.color.text_black);
            topicTagView.setInverted(false);
        }
        titleTextView.setText(i.getStrippedTitle());

        FeedSectionLink topicLink = i.getTopicSectionLink();
        // The tag is shown only for a topic link with a non-empty title; otherwise it is GONE,
        // which onLayout relies on.
        if (topicLink != null && !TextUtils.isEmpty(topicLink.title)) {
            topicTagView.setVisibility(View.VISIBLE);
            topicTagView.setTopic(topicLink);
        } else {
            topicTagView.setVisibility(View.GONE);
        }

        // Reset first, because this view can be rebound to another item and must not keep the old
        // image or background.
        imageView.reset();
        setBackground(null);
        boolean hasImage = i.hasImage();
        // The flip button is hidden first and shown again only when the item has an image.
        FlipboardUtil.setViewVisible(flipButtonView, hasImage, false);
        if (hasImage) {
            imageView.setVisibility(View.VISIBLE);
            Image image = i.getImage();

            // A "nocrop" hint on the image switches alignment to FIT, so the whole image shows.
            if (image.original_hints != null && image.original_hints.contains("nocrop")) {
                imageView.setAlign(FLImageView.Align.FIT);
            }

            imageView.setSize(image.original_width, image.original_height);
            imageView.setImage(image);
            FlipboardUtil.setViewVisible(flipButtonView, true, false);
        } else {
            imageView.setVisibility(View.GONE);
            // In mode 1 with no image, the card gets a black background so the light title text
            // stays readable.
            if (imageMode == 1) {
                setBackgroundColor(getResources().getColor(R.color.true_black));
            }
        }
    }

    @Override
    public FeedItem getItem() {
        return feedItem;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    @OnClick
    void onClick() {
        // The view must be hosted in a FlipboardActivity, or this cast throws.
        FlipboardActivity context = (FlipboardActivity) getContext();

        FeedItem item = feedItem;
        // section is dereferenced here, so bindItem must have run before the card is clicked.
        String sid = section.descriptor.remoteid;
        String sourceValue = from;

        SourceMagazineTracker.recordSourceMagazine(item);

        if (item.sourceMagazineURL != null) {
            // The item's source magazine URL is normalized in place, so the change persists on the
            // shared item.
            item.sourceMagazineURL = FlipboardUtil.normalizeUrl(item.sourceMagazineURL, false);
        }

        // Flipmag items open DetailActivity; all other items open DetailActivityStayOnRotation.
        boolean isRotationLocked = item.isFlipmagItem();
        Intent intent = new Intent(context, isRotationLocked ? DetailActivity.class : DetailActivityStayOnRotation.class);
        intent.putExtra("sid", sid);
        intent.putExtra("extra_current_item", item.id);
        intent.putExtra("extra_opened_from_section_fragment", false);
        intent.putExtra("source", sourceValue);
        context.startActivity(intent);
    }

    @OnClick(R.id.simple_post_item_topic_flip_button)
    void onFlipClicked() {
        FlipboardActivity context = (FlipboardActivity) getContext();
        // Shares the bound item, with "partner_end_card" passed as the last argument.
        SocialActions.shareWithAnimation(context, this, null, feedItem, "partner_end_card");
    }
}
