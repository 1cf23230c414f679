/*
 * A callback that marks the FLBitmapView it is given as attached.
 */
package flipboard.sharepackages;

import flipboard.gui.FLBitmapView;
import flipboard.util.Callback2;

final class ShareImageListener implements Callback2 {
	@Override
	public final void invoke(Object o) {
		FLBitmapView bitmapView = (FLBitmapView)o;
		bitmapView.attached = true;
	}
}
