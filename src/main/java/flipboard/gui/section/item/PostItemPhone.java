/*
 * Lays out one feed item as a card of title, excerpt and author text beside or under its image, or
 * over a full-size image on a darkened band. bindItem fills in the texts and the image and
 * requests layout. onMeasure then picks an arrangement with chooseLayout, shows or hides the image
 * views to suit it, sets the text colors and sizes every part. It stores the arrangement so that
 * onLayout places the parts the same way. An applyLayout override wins even when there is no
 * image; setLayout and the fullBleed flag apply only when there is one.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.item.FeedItemHolder;
import flipboard.gui.section.ItemAuthorNames;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.Section;

import java.util.Arrays;
import java.util.List;

/**
 * The card that shows one feed item in a page area: its title, excerpt and author line
 * (contentView) and its image, arranged by a PostItemView.Layout. The arrangement is chosen from
 * the card's size unless setLayout or applyLayout fixed it; in FULL_BLEED the image fills the
 * card (imageContainer) and the text sits on a dark band (headerView) at the bottom. Children that
 * a layout file adds are kept: one with the id attribution covers the author line, the others
 * (flip buttons, carets) sit in the top right corner.
 */
public class PostItemPhone extends ViewGroup implements PostItemLayout, FeedItemHolder {
    public final FLImageView imageView;
    public final ItemImageContainer imageContainer;
    public final View headerView;
    public final LinearLayout contentView;
    protected final TextView titleView;
    protected final TextView excerptView;
    protected final TextView authorView;
    /**
     * The four views the card creates itself; every other child comes from a layout file and is
     * measured and placed separately.
     */
    private final List<View> ownViews;
    /**
     * The image captured by applyLayout for FULL_BLEED; when it is set, the full-size image uses
     * it instead of the bound item's image.
     */
    public Image overrideImage;
    public boolean layoutOverridden;
    private PostItemView.Layout overrideLayout;
    private PostItemView.Layout preferredLayout;
    /**
     * The arrangement chosen in the last measure pass, reused by onLayout so that both passes
     * agree.
     */
    private PostItemView.Layout currentLayout;
    public boolean fullBleed;
    boolean inverted;
    boolean galleryPost;
    private int sideSpace;
    private int topSpace;
    private int gap;
    Section section;
    FeedItem item;

    public PostItemPhone(Context context) {
        this(context, null);
    }

    public PostItemPhone(Context context, AttributeSet attrs) {
        super(context, attrs);
        sideSpace = topSpace = gap = getResources().getDimensionPixelSize(R.dimen.item_space);
        imageContainer = new ItemImageContainer(context);
        imageContainer.setVisibility(GONE);
        headerView = new View(context);
        headerView.setBackgroundColor(0x99000000);
        headerView.setVisibility(GONE);
        imageView = new FLImageView(context);
        titleView = newText(context, 18, 4);
        // The item's menu (mute, hide) opens at the title when the card has no caret.
        titleView.setId(R.id.title);
        excerptView = newText(context, 14, 6);
        authorView = newText(context, 12, 1);
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.addView(titleView);
        contentView.addView(excerptView);
        contentView.addView(authorView);
        // Fixed-size list of the card's own views; the measure and layout loops test membership in
        // it to skip them.
        ownViews = Arrays.asList(imageContainer, headerView, imageView, contentView);
        addView(imageContainer);
        addView(headerView);
        addView(imageView);
        addView(contentView);
        // A card built in code has no layout file to supply an attribution, so the author line
        // takes that id at once; inflated cards decide in onFinishInflate.
        if (attrs == null) {
            authorView.setId(R.id.attribution);
        }
    }

    private static TextView newText(Context context, int sizeSp, int maxLines) {
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        text.setMaxLines(maxLines);
        text.setEllipsize(TextUtils.TruncateAt.END);
        return text;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The author line stands for the attribution unless the layout file brings its own.
        if (findViewById(R.id.attribution) == null) {
            authorView.setId(R.id.attribution);
        }
    }

    @Override
    public void bindItem(Section section, FeedItem item) {
        this.section = section;
        this.item = item;
        // The feed's click listener reads the tapped item from the tag.
        setTag(item);
        // Empty texts hide their views, which drops them from the content column's height.
        setText(titleView, item.getTitle());
        setText(excerptView, item.getStrippedExcerptText());
        setText(authorView, ItemAuthorNames.getAuthorNames(item));
        Image image = getImage();
        imageView.setImage(image);
        requestLayout();
    }

    protected static void setText(TextView view, CharSequence text) {
        view.setText(text);
        // Visibility follows the text: null or empty hides the view (GONE), and anything else
        // shows it.
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /**
     * The image the card shows: the item's own, or none.
     */
    Image getImage() {
        return item != null ? item.getImage() : null;
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
        requestLayout();
    }

    @Override
    public void useStackedLayout() {
        preferredLayout = PostItemView.Layout.IMAGE_TOP;
        requestLayout();
    }

    @Override
    public void setLayout(PostItemView.Layout layout) {
        preferredLayout = layout;
        requestLayout();
    }

    @Override
    public void setSpacing(int side, int topBottom, int gap) {
        this.sideSpace = side;
        this.topSpace = topBottom;
        this.gap = gap;
        requestLayout();
    }

    /**
     * Fixes the arrangement whatever the card's size, until layoutOverridden is cleared.
     */
    public void applyLayout(PostItemView.Layout layout) {
        layoutOverridden = true;
        overrideLayout = layout;
        if (layout == PostItemView.Layout.FULL_BLEED) {
            // The image is captured now, so a FULL_BLEED override keeps showing the image the item
            // had when the override was applied.
            overrideImage = getImage();
        }
        requestLayout();
    }

    /**
     * Picks the arrangement for a card of this size.
     */
    PostItemView.Layout chooseLayout(int width, int height) {
        // Order of precedence: an applyLayout override, then NO_IMAGE when there is no image, then
        // setLayout or useStackedLayout, then the fullBleed flag, then the card's shape.
        if (layoutOverridden && overrideLayout != null) {
            return overrideLayout;
        }
        Image image = getImage();
        if (image == null) {
            return PostItemView.Layout.NO_IMAGE;
        }
        if (preferredLayout != null) {
            return preferredLayout;
        }
        if (fullBleed) {
            return PostItemView.Layout.FULL_BLEED;
        }
        // Gallery posts and cards taller than they are wide stack the image on top.
        if (galleryPost || height > width) {
            return PostItemView.Layout.IMAGE_TOP;
        }
        // Wide cards put the image on the right. A 500 by 200 card is more than twice as wide as
        // it is tall and gets the full-height image; a 300 by 200 card gets IMAGE_RIGHT.
        return width > height * 2 ? PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT : PostItemView.Layout.IMAGE_RIGHT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        PostItemView.Layout layout = chooseLayout(width, height);
        currentLayout = layout;
        boolean bleed = layout == PostItemView.Layout.FULL_BLEED;
        showIfChanged(imageView, layout != PostItemView.Layout.NO_IMAGE && !bleed);
        showIfChanged(headerView, bleed);
        // When the card leaves FULL_BLEED, the container is cleared only while it is still
        // visible, so the reset runs once rather than on every measure pass.
        if (bleed) {
            imageContainer.setImage(overrideImage != null ? overrideImage : getImage(), width, height);
        } else if (imageContainer.getVisibility() != GONE) {
            imageContainer.setImage(null, 0, 0);
        }
        // Text is white on a full-size image or an inverted card and black otherwise; the author
        // line is gray in either case.
        int textColor = bleed || inverted ? Color.WHITE : Color.BLACK;
        titleView.setTextColor(textColor);
        excerptView.setTextColor(textColor);
        authorView.setTextColor(bleed || inverted ? Color.LTGRAY : Color.DKGRAY);

        int innerWidth = Math.max(0, width - 2 * sideSpace);
        int innerHeight = Math.max(0, height - 2 * topSpace);
        int textWidth = innerWidth;
        int textHeight = innerHeight;
        if (layout == PostItemView.Layout.IMAGE_TOP) {
            // Gallery posts give the image 70 percent of the inner height and other posts give it
            // half: with 400 px inside, that is 280 or 200 px. The text gets the rest, minus the
            // gap.
            int imageHeight = galleryPost ? innerHeight * 7 / 10 : innerHeight / 2;
            measureExactly(imageView, innerWidth, imageHeight);
            textHeight = Math.max(0, innerHeight - imageHeight - gap);
        } else if (layout == PostItemView.Layout.IMAGE_RIGHT || layout == PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT) {
            // The image takes a third of the inner width. IMAGE_RIGHT caps its height at that
            // width, so 300 px inside gives a 100 px image at most 100 px tall, while the
            // full-height form uses all the inner height.
            int imageWidth = innerWidth / 3;
            int imageHeight = layout == PostItemView.Layout.IMAGE_RIGHT ? Math.min(imageWidth, innerHeight) : innerHeight;
            measureExactly(imageView, imageWidth, imageHeight);
            textWidth = Math.max(0, innerWidth - imageWidth - gap);
        } else if (bleed) {
            measureExactly(imageContainer, width, height);
        }
        // The text column gets an exact width but only an upper bound on height, so its measured
        // height is what the band and the full-bleed placement use.
        contentView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(textHeight, MeasureSpec.AT_MOST));
        if (bleed) {
            // The dark band is the text's height plus top and bottom space, never taller than the
            // card.
            measureExactly(headerView, width, Math.min(height, contentView.getMeasuredHeight() + 2 * topSpace));
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!ownViews.contains(child)) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    private static void measureExactly(View view, int width, int height) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    private static void showIfChanged(View view, boolean show) {
        int visibility = show ? VISIBLE : GONE;
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // Chooses afresh if no measure pass has run.
        PostItemView.Layout layout = currentLayout != null ? currentLayout : chooseLayout(width, height);
        int contentLeft = sideSpace;
        int contentTop = topSpace;
        if (layout == PostItemView.Layout.IMAGE_TOP) {
            layoutAt(imageView, sideSpace, topSpace);
            contentTop = topSpace + imageView.getMeasuredHeight() + gap;
        } else if (layout == PostItemView.Layout.IMAGE_RIGHT || layout == PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT) {
            layoutAt(imageView, width - sideSpace - imageView.getMeasuredWidth(), topSpace);
        } else if (layout == PostItemView.Layout.FULL_BLEED) {
            layoutAt(imageContainer, 0, 0);
            layoutAt(headerView, 0, height - headerView.getMeasuredHeight());
            // On a full-bleed card the text sits at the bottom, one top space above the edge,
            // inside the band.
            contentTop = height - topSpace - contentView.getMeasuredHeight();
        }
        // The content column is laid out before the extra children because the attribution
        // placement below reads the author view's position inside it.
        layoutAt(contentView, contentLeft, contentTop);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (ownViews.contains(child)) {
                continue;
            }
            if (child.getId() == R.id.attribution) {
                // Author bounds are relative to the content column, so the column's offset is
                // added to place the attribution over the author line in card coordinates.
                int left = contentLeft + authorView.getLeft();
                int top = contentTop + authorView.getTop();
                child.layout(left, top, left + authorView.getWidth(), top + authorView.getHeight());
            } else {
                // Other extra children keep their measured size in the top-right corner.
                layoutAt(child, width - child.getMeasuredWidth(), 0);
            }
        }
    }

    private static void layoutAt(View view, int left, int top) {
        view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
    }
}
