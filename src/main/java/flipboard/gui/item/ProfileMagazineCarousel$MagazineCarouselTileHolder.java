package flipboard.gui.item;

import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.toolbox.ViewUtils;
import flipboard.util.AccountFlowLauncher;

class ProfileMagazineCarousel$MagazineCarouselTileHolder implements View.OnClickListener {
    FeedItem item;
    @Bind(R.id.title)
    TextView titleTextView;
    @Bind(R.id.sub_title)
    TextView descriptionTextView;

    final ProfileMagazineCarousel carousel;

    ProfileMagazineCarousel$MagazineCarouselTileHolder(ProfileMagazineCarousel carousel, View view) {
        this.carousel = carousel;
        ButterKnife.bind(this, view);
        view.setOnClickListener(this);
        // On screens 560dp wide or narrower, the description is limited to three lines.
        if (ViewUtils.getScreenWidthDp() <= 560) {
            descriptionTextView.setMaxLines(3);
        }
    }

    @Override
    public void onClick(View v) {
        // This relies on getView having set item first, and on the carousel's context being a
        // FlipboardActivity.
        AccountFlowLauncher.openMagazine((FlipboardActivity) carousel.getContext(), item.remoteid, item.title, item.service, item.imageURL, "profile");
    }
}
