/*
 * An Rx map step that turns a laid-out SharePackageView into a saved image. It draws the view into
 * an RGB_565 bitmap of the view's measured size, saves it and returns the Uri.
 */
package flipboard.sharepackages;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;

import flipboard.activities.FlipboardActivity;

import rx.functions.Func1;

final class ShareBitmapRenderer implements Func1 {
	final FlipboardActivity activity;

	ShareBitmapRenderer(FlipboardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final Object call(Object o) {
		SharePackageView view = (SharePackageView)o;
		// The view must already be measured, because a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.RGB_565);
		view.draw(new Canvas(bitmap));
		Uri uri = SharePackageUtil.saveShareImage(activity, bitmap);
		bitmap.recycle();
		return uri;
	}
}
