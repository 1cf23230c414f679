/*
 * Shows a vertical stack with a row of round author avatars above a small grey caption. The
 * constructors build the two child views once, and each call to setItems rebuilds the avatar row
 * from a list of feed items. Only status items with a valid author image and an author section
 * link get an avatar. The caption reports how many avatars were added, and tapping an avatar opens
 * that author's section.
 */
package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.util.SocialActions;

import java.util.List;

public class FacePileView extends LinearLayout {

    private LinearLayout faceContainer;
    private FLStaticTextView attributionText;

    public FacePileView(Context context) {
        super(context);
        initViews();
    }

    public FacePileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FacePileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Each constructor calls this, so both children exist before setItems runs. The avatar row is
     * added first, which places it above the caption, and the caption gets a small top margin.
     */
    private void initViews() {
        setOrientation(VERTICAL);
        faceContainer = new LinearLayout(getContext());
        addView(faceContainer);
        attributionText = new FLStaticTextView(getContext());
        attributionText.setTextColor(getResources().getColor(R.color.grey_text_attribution));
        attributionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = getResources().getDimensionPixelOffset(R.dimen.item_space_very_small);
        addView(attributionText, params);
    }

    public void setItems(List<FeedItem> items) {

        // Remove old faces
        faceContainer.removeAllViews();

        // Set up image params
        final int size = getResources().getDimensionPixelSize(R.dimen.author_icon_size);
        // One params object is shared by every avatar: a square of author_icon_size with a right
        // gap of item_space.
        LayoutParams layoutParams = new LayoutParams(size, size);
        layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.item_space);

        // Add new faces
        int attributionCount = 0;
        // For example, three items where one is not a status and one has no author link leave one
        // avatar and a count of 1.
        for (int i = 0, n = items.size(); i < n; i++) {
            FeedItem item = items.get(i);

            // Skip items that are not statuses or have no valid author image
            if (!item.isStatus() || item.authorImage == null || !item.authorImage.hasValidUrl()) {
                continue;
            }

            final FeedSectionLink authorSectionLink = item.getAuthorSectionLink();
            // Items that pass the image check but have no link are skipped and not counted.
            if (authorSectionLink != null) {

                // Add view
                FLImageView authorImage = new FLImageView(getContext());
                authorImage.setClipRound(true);
                authorImage.setPlaceholder(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.avatar_default));
                authorImage.setImage(item.authorImage);
                faceContainer.addView(authorImage, layoutParams);
                attributionCount++;
                // The listener captures this item's link and builds a new Section on every tap.
                authorImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Section section = new Section(authorSectionLink);
                        SocialActions.openSection(section, getContext(), "layout");
                    }
                });
            }
        }

        // Attribution text
        attributionText.setText(Format.format(getResources().getString(R.string.shared_by_n_of_your_friends), attributionCount));
    }
}
