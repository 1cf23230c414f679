package flipboard.sharepackages;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import flipboard.gui.FixedAspectRatioFrameLayout;
import flipboard.model.FeedItem;
import flipboard.service.Section;

import rx.Observable;
import rx.subjects.AsyncSubject;
import rx.internal.operators.OperatorAsObservable;

/**
 * A view that renders the share graphic for a FeedItem and reports when it is ready to be captured.
 */
public abstract class SharePackageView extends FixedAspectRatioFrameLayout {
	/**
	 * Subclasses push themselves here once fully rendered; see ArticlePackage.notifyReady.
	 */
	protected AsyncSubject<SharePackageView> readySubject = AsyncSubject.create();

	public SharePackageView(Context context) {
		super(context);
	}

	public SharePackageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SharePackageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SharePackageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Obtains an Observable which emits a notification when the view is in a fully-loaded state and ready to be shared.
	 * @return an Observable subscribers can hook into to determine if the view is fully prepared for a subsequent share action
	 */
	public Observable<SharePackageView> getReadyEvents() {
		return readySubject.lift(OperatorAsObservable.<SharePackageView>instance());
	}

	/**
	 * Tells the SharePackageView to update its rendered appearance based on a FeedItem.
	 * @param section
	 *            the current Section
	 * @param item
	 *            the FeedItem to render
	 * @param showFlipboardLogo
	 *            whether or not to show the Flipboard logo
	 */
	public void updateForItem(Section section, FeedItem item, boolean showFlipboardLogo) {
		// Overrides call this first. The square ratio applies only to flipmag items with a
		// non-landscape image, and everything else uses 1.66. getImage() is reached only after
		// hasImage() is true.
		setAspectRatio(item.hasImage() && item.isFlipmagItem() && !item.getImage().isLandscape() ? 1.0F : 1.66F);
	}
}
