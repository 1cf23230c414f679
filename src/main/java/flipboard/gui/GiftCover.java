/*
 * Full-size feed cover for a received gift. bindItem fills a formatted title, the sender's name
 * and avatar, the cover image and three topic labels from a FeedItem. onMeasure sizes the cover
 * image to the whole view and measures every other child against the parent's specs. onLayout then
 * stacks the logo and topics from the top, and the terms text, sender row, description and title
 * from the bottom. It positions the ribbon only when the gap left is larger than the bottom stack.
 * initViews runs in every constructor before any pass, because both passes read the bound fields
 * and topicViews.
 */
package flipboard.gui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.item.FeedItemHolder;
import flipboard.gui.section.ItemAuthorNames;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Format;

public class GiftCover extends FLViewGroup implements FeedItemHolder {
    @Bind(R.id.gift_cover_image) FLImageView coverImageView;
    @Bind(R.id.gift_cover_logo) ImageView logoView;
    @Bind(R.id.gift_title) FLTextView titleTextView;
    /**
     * Holds the three topic views in display order so bindItem can fill them by index; built in
     * initViews only after binding, since the fields are null before that.
     */
    FLTextView[] topicViews;
    @Bind(R.id.gift_topic_1) FLTextView giftTopicView1;
    @Bind(R.id.gift_topic_2) FLTextView giftTopicView2;
    @Bind(R.id.gift_topic_3) FLTextView giftTopicView3;
    @Bind(R.id.gift_ribbon) ImageView ribbon;
    @Bind(R.id.gift_description) FLTextView descriptionTextView;
    @Bind(R.id.gift_sender_attribution) View senderAttributionView;
    @Bind(R.id.gift_sender_name) FLTextView senderName;
    @Bind(R.id.gift_sender_avatar) FLImageView senderAvatar;
    @Bind(R.id.gift_tos) FLTextView tos;

    FeedItem item;

    /**
     * Horizontal gap around topics and, doubled, the vertical offset before a second topic row.
     */
    @BindDimen(R.dimen.home_feed_cover_side_padding) int topicMargin;
    @BindDimen(R.dimen.item_space) int maxBottomMargin;


    public GiftCover(Context context) {
        super(context);
        initViews();
    }

    public GiftCover(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GiftCover(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.gift_cover_view, this);
        ButterKnife.bind(this);
        topicViews = new FLTextView[] {giftTopicView1, giftTopicView2, giftTopicView3};
        // When the user should not see the terms, the terms view keeps the visibility the layout
        // gives it.
        if (FlipboardManager.instance.user.shouldShowTos()) {
            tos.setVisibility(View.VISIBLE);
            ItemAuthorNames.applyLinks(tos);
        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        for (FLTextView topic : topicViews) {
            measureChildView(topic, widthMeasureSpec, heightMeasureSpec);
        }
        // The cover image is forced to the full view size with EXACTLY specs, unlike the other
        // children, which are measured against the parent's specs.
        coverImageView.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        measureChildView(logoView, widthMeasureSpec, heightMeasureSpec);
        measureChildView(titleTextView, widthMeasureSpec, heightMeasureSpec);
        // An UNSPECIFIED height lets the ribbon measure at its natural height whatever space is
        // available.
        measureChildView(ribbon, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        measureChildView(descriptionTextView, widthMeasureSpec, heightMeasureSpec);
        measureChildView(senderAttributionView, widthMeasureSpec, heightMeasureSpec);
        measureChildView(tos, widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int startX = getPaddingLeft();
        int endX = right - left - getPaddingRight();
        int maxWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int maxHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // bottom becomes a local y at the bottom padding edge, and each bottom-up placement below
        // subtracts the value it returns.
        bottom = bottom - top - getPaddingBottom();

        // Placed at the origin, ignoring padding, so the image spans the whole view behind the
        // other children.
        coverImageView.layout(0, 0, coverImageView.getMeasuredWidth(), coverImageView.getMeasuredHeight());

        // y takes the logo's returned value, and topic 1 is then placed with logoWidth as its left
        // edge, to the right of the logo.
        int y = layoutChildFromTop(logoView, getPaddingTop(), startX, endX, Gravity.LEFT);
        int logoWidth = FLViewGroup.getChildWidth(logoView);
        y += layoutChildFromTop(giftTopicView1, y, logoWidth, endX, Gravity.LEFT);

        int logoAndTopicWidth = FLViewGroup.getChildWidth(logoView) + FLViewGroup.getChildWidth(giftTopicView1);
        // Topics 2 and 3 get their own row when they don't fit beside the logo and the first topic
        boolean shouldDraw2Rows = (logoAndTopicWidth + topicMargin + FLViewGroup.getChildWidth(giftTopicView2) > maxWidth
                || logoAndTopicWidth < topicMargin + FLViewGroup.getChildWidth(giftTopicView3));
        if (shouldDraw2Rows) {
            // The second row begins two margins below the current y.
            y += topicMargin * 2;
            int startMargin = topicMargin;
            y += layoutChildFromTop(giftTopicView2, y, startMargin, endX, Gravity.LEFT);
            // Topic 3's left edge is topic 2's right edge, and because y already grew by topic 2's
            // returned value it also sits lower.
            startMargin += giftTopicView2.getMeasuredWidth();
            y += layoutChildFromTop(giftTopicView3, y, startMargin, endX, Gravity.LEFT);
        } else {
            // Single-row case: topic 2 starts at topic 1's right edge, and topic 3 starts its own
            // width left of that point, e.g. logo 100 and topic 1 200 put topic 2 at 300, and an
            // 80-wide topic 3 at 220.
            int endMargin = logoWidth + FLViewGroup.getChildWidth(giftTopicView1);
            y += layoutChildFromTop(giftTopicView2, y, endMargin, endX, Gravity.LEFT);
            endMargin -= FLViewGroup.getChildWidth(giftTopicView3);
            y += layoutChildFromTop(giftTopicView3, y, endMargin, endX, Gravity.LEFT);
        }

        // difference is the free height below the top stack. totalChildHeight covers all five
        // bottom views including the ribbon, e.g. maxHeight 1000 and y 300 give 700, so bottom
        // views totalling 650 let the ribbon be placed.
        int difference = maxHeight - y;
        int totalChildHeight = getTotalChildHeight(new View[]{tos, senderAttributionView, descriptionTextView, titleTextView, ribbon});
        bottom -= layoutChildFromBottom(tos, bottom, startX, endX, Gravity.CENTER);
        bottom -= layoutChildFromBottom(senderAttributionView, bottom, startX, endX, Gravity.CENTER);
        bottom -= layoutChildFromBottom(descriptionTextView, bottom, startX, endX, Gravity.CENTER);
        bottom -= layoutChildFromBottom(titleTextView, bottom, startX, endX, Gravity.CENTER);
        // Otherwise the ribbon is not positioned in this pass.
        if (difference > totalChildHeight) {
            layoutChildFromBottom(ribbon, bottom, startX, endX, Gravity.CENTER);
        }

    }

    @Override public final void bindItem(Section section, FeedItem item) {
        this.item = item;
        // The localized cover title is formatted with the item's title.
        titleTextView.setText(Format.format(getContext().getString(R.string.receive_gift_of_flipboard_cover_title), item.title));

        // A null or empty author name hides the whole sender row instead of filling the name and
        // avatar.
        if (TextUtils.isEmpty(item.authorDisplayName)) {
            senderAttributionView.setVisibility(GONE);
        } else {
            senderName.setText(item.authorDisplayName);
            senderAvatar.setImage(item.authorImage);
        }

        coverImageView.setImage(item.imageURL);
        // Topics are filled only when there are at least three categories; with fewer, or null,
        // the topic views keep their current state, and categories past the third are ignored.
        if (item.categories != null && item.categories.size() >= topicViews.length) {
            //set topics
            for (int i = 0; i < topicViews.length; i++) {
                String topic = item.categories.get(i);
                topicViews[i].setVisibility(VISIBLE);
                topicViews[i].setText(topic);
            }

        }
    }

    @Override public FeedItem getItem() {
        return item;
    }
}
