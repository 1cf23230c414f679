/*
 * Renders an article's share graphic and signals when it can be captured. onFinishInflate binds
 * the child views and attaches an ArticlePackageListener to the background image. updateForItem
 * then fills in the title, publisher and logo and picks a style. Flipmag or gift items that have
 * an image show it under a gradient and become ready when the image loads. Every other item, and
 * any image whose download fails, gets the flat gray style, which signals readiness at once.
 */
package flipboard.sharepackages;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.section.ItemAuthorNames;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.Section;

public final class ArticlePackage extends SharePackageView {
	@Bind(R.id.share_package_article_background_image) protected FLImageView backgroundImageView;
	@Bind(R.id.share_package_article_flipboard_logo) protected ImageView flipboardLogoView;
	@Bind(R.id.share_package_article_text_container) protected LinearLayout textContainer;
	@Bind(R.id.share_package_article_title) protected FLTextView titleView;
	@Bind(R.id.share_package_article_publisher) protected FLTextView publisherTextView;
	@Bind(R.id.share_package_article_image_attribution) protected FLTextView imageAttributionTextView;

	public ArticlePackage(Context context) {
		super(context);
	}

	public ArticlePackage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ArticlePackage(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ArticlePackage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override protected final void onFinishInflate() {
		super.onFinishInflate();
		// Binding has to happen before the lines below, because every later method reads these
		// fields.
		ButterKnife.bind(this);
		backgroundImageView.setDisableLoadingView(true);
		// Set the listener so we can apply styling depending on if there was
		// a successful load or not.
		backgroundImageView.setListener(new ArticlePackageListener(this));
	}

	/**
	 * readySubject is an AsyncSubject, so nothing is delivered until onCompleted. At that point
	 * the view goes to current subscribers and to any that subscribe later. A second call after
	 * completion emits nothing new.
	 */
	final void notifyReady() {
		readySubject.onNext(this);
		readySubject.onCompleted();
	}

	@Override
	public final void updateForItem(Section section, FeedItem item, boolean showFlipboardLogo) {
		// The base call sets the aspect ratio first: 1.0 for a flipmag item with a non-landscape
		// image, otherwise 1.66.
		super.updateForItem(section, item, showFlipboardLogo);

		titleView.setText(item.getTitle());

		if (item.isGift()) {
			titleView.applyTextSize(1, 32);
		}

		String publisher = ItemAuthorNames.getPublisherText(item);
		// A null publisher hides the row rather than leaving it blank.
		if (publisher != null) {
			publisherTextView.setText(publisher);
		} else {
			publisherTextView.setVisibility(View.GONE);
		}

		if (!showFlipboardLogo) {
			flipboardLogoView.setVisibility(View.GONE);
		}

		Image image = item.getImage();
		// Only this branch waits on the image listener for readiness. A flipmag item without an
		// image falls to the default style.
		if (image != null && (item.isFlipmagItem() || item.isGift())) {
			textContainer.setBackgroundDrawable(ItemAuthorNames.createGradient(ContextCompat.getColor(getContext(), R.color.gradient_base), 80));
			backgroundImageView.setImage(image);
			backgroundImageView.setForeground(ContextCompat.getDrawable(getContext(), R.color.image_foreground_darkening));

			if (image.attribution != null) {
				imageAttributionTextView.setText(image.attribution);
			} else {
				imageAttributionTextView.setVisibility(View.GONE);
			}
		} else {
			applyDefaultStyle();
		}
	}

	/**
	 * Reached directly from updateForItem or from the listener after a failed download. In both
	 * cases it drops the darkening foreground, shows dark text on the gray background and marks
	 * the view ready.
	 */
	final void applyDefaultStyle() {
		backgroundImageView.setForeground(null);
		backgroundImageView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_share_package));
		titleView.setTextColor(Color.BLACK);
		publisherTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.topic_tag_text));
		imageAttributionTextView.setVisibility(View.GONE);
		notifyReady();
	}
}
