/*
 * The error fallback for both shortening requests. It prints the stack trace only in debug mode
 * and returns the package unchanged, so a failed or timed-out request still lets sharing continue.
 */
package flipboard.sharepackages;

import flipboard.service.FlipboardManager;

import rx.functions.Func1;

final class ShareErrorHandler implements Func1 {
	final ShareUrlShortener outer;
	final SharePackage shareInfo;

	ShareErrorHandler(ShareUrlShortener outer, SharePackage shareInfo) {
		this.outer = outer;
		this.shareInfo = shareInfo;
	}

	@Override
	public final Object call(Object o) {
		Throwable t = (Throwable) o;
		if (FlipboardManager.instance.debugMode) {
			t.printStackTrace();
		}
		return shareInfo;
	}
}
