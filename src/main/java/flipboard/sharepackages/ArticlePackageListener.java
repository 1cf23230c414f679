/*
 * Relays the background image's load result to its ArticlePackage. A loaded image marks the
 * package ready. A failed download switches it to the default gray style, which also marks it
 * ready. Progress updates are ignored.
 */
package flipboard.sharepackages;

import flipboard.gui.ImageLoadListener;
import flipboard.io.CachedImage;
import flipboard.io.Download.Status;

final class ArticlePackageListener implements ImageLoadListener {
	final ArticlePackage owner;

	ArticlePackageListener(ArticlePackage articlePackage) {
		owner = articlePackage;
	}

	@Override
	public final void onImageLoaded(CachedImage image) {
		owner.notifyReady();
	}

	@Override
	public final void onDownloadStatus(Status status) {}

	@Override
	public final void onDownloadFailed() {
		owner.applyDefaultStyle();
	}
}
