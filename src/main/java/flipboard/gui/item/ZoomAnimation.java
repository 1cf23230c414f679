/*
 * Animates the owner's image matrix from a start scale and translation to an end one over 200 ms.
 * Each frame rewrites the owner's matrix, and the task posts itself again on the main thread until
 * time is up.
 */
package flipboard.gui.item;

import android.view.animation.Interpolator;

import flipboard.service.FlipboardManager;

final class ZoomAnimation implements Runnable {
	long startTime;
	final float duration;
	final Interpolator interpolator;
	final float endScale;
	final float startScale;
	final float endX;
	final float startX;
	final float endY;
	final float startY;
	final ImageDetailItemView owner;

	ZoomAnimation(ImageDetailItemView owner, Interpolator i, float endScale, float startScale, float endX, float startX, float endY, float startY) {
		this.owner = owner;
		this.duration = 200.0f;
		interpolator = i;
		this.endScale = endScale;
		this.startScale = startScale;
		this.endX = endX;
		this.startX = startX;
		this.endY = endY;
		this.startY = startY;
		startTime = System.currentTimeMillis();
	}

	@Override
	public final void run() {
		// Fraction of the time elapsed, capped at 1 so the last frame lands exactly on the end
		// values; e.g. 100 ms in gives 0.5 before interpolation.
		final float elapsed = Math.min(1.0f, (System.currentTimeMillis() - startTime) / duration);
		final float interp = interpolator.getInterpolation(elapsed);
		float scale = (endScale - startScale) * interp;
		float x = (endX - startX) * interp;
		float y = (endY - startY) * interp;

		// Rebuilt as scale then translate, the same form snapToBounds writes, so the translation
		// stays in screen pixels.
		owner.imageMatrix.reset();
		owner.imageMatrix.postScale(startScale + scale, startScale + scale);
		owner.imageMatrix.postTranslate(startX + x, startY + y);
		owner.imageView.setImageMatrix(owner.imageMatrix);

		if (elapsed < 1.0f) {
			FlipboardManager.instance.postOnMainThread(this);
		}
	}
}
