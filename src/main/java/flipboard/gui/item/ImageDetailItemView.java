/*
 * Shows one image full screen with pan, pinch zoom and double-tap zoom, taken from a feed item's
 * largest URL or from a bare URL. Touches on the image drive a small mode machine in onTouch,
 * which rebuilds imageMatrix from startMatrix and the touch or pinch start points. snapToBounds
 * then keeps the scale between 1 and 5 and clamps the translation, either at once or through a
 * ZoomAnimation. A single tap schedules a TapTimeoutTask; a second tap within 250 ms cancels it
 * and switches between scale 1 and 4 around the tapped point.
 */
package flipboard.gui.item;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import flipboard.activities.DetailActivity;
import flipboard.app.R;
import flipboard.gui.AutoSizeTextView;
import flipboard.gui.FLImageView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.ToolboxUtils;
import flipboard.util.Log;

import java.util.TimerTask;

public final class ImageDetailItemView extends BaseFeedItemView implements View.OnTouchListener {
	public static final Log log = Log.getLog("imagedetail");
	String imageUrl;
	String itemTitle;
	FLImageView imageView;
	/**
	 * Current image transform. Only an equal scale on both axes and a translation are ever put in
	 * it, so snapToBounds can read just MSCALE_X and the two translation slots.
	 */
	Matrix imageMatrix = new Matrix();
	/**
	 * Filled by getImageRect on first use and never refreshed after that.
	 */
	private RectF imageRect;
	/**
	 * Copy of imageMatrix taken when the current gesture phase began; each move starts again from
	 * it, so deltas don't pile up.
	 */
	Matrix startMatrix = new Matrix();
	/**
	 * Holds one of the MODE_ constants below.
	 */
	int touchMode = 0;
	PointF touchStart = new PointF();
	/**
	 * Event time of touchStart, used for the 200 ms tap-or-pan test.
	 */
	long lastTouchTime;
	/**
	 * Pending single-tap action; a second tap within TAP_TIMEOUT cancels it.
	 */
	TimerTask tapTimer;
	/**
	 * Wall-clock time of the last single tap, checked against TAP_TIMEOUT to spot a double tap.
	 */
	long lastTapTime;

	/**
	 * Midpoint of the two fingers when the pinch began; pinchCenter is reused for the current
	 * midpoint on each move.
	 */
	PointF pinchStart = new PointF();
	PointF pinchCenter = new PointF();
	/**
	 * Finger spacing at pinch start; the current spacing divided by it gives the zoom factor.
	 */
	float initialPinchDistance = 1.0f;

	public ImageDetailItemView(Context context, FeedItem item) {
		super(context, item);
		imageUrl = item.getLargestUrl();
		itemTitle = (item != null && item.title != null) ? item.title : null;
		inflateLayout();
	}

	/**
	 * Used with only an image URL, so there is no item and no title.
	 */
	public ImageDetailItemView(Context context, String url) {
		super(context, null);
		imageUrl = url;
		itemTitle = null;
		inflateLayout();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.detail_item_image;
	}

	@Override
	protected void setUpViews() {
		imageView = (FLImageView) findViewById(R.id.image);
		imageView.setFade(true);
		imageView.setScaling(false);
		imageView.setImage(imageUrl);

		imageView.setOnTouchListener(this);

		imageView.setAlign(FLImageView.Align.FIT);

		// The title view is only looked up when a title exists; an empty title hides it.
		if (itemTitle != null) {
			AutoSizeTextView title = (AutoSizeTextView) findViewById(R.id.title);
			if (itemTitle != null && itemTitle.length() > 0) {
				title.setText(itemTitle);
			} else {
				title.setVisibility(GONE);
			}
		}

		// Casts the context, so this view must live in a DetailActivity.
		DetailActivity.setupSocialBar(this, feedItem, (DetailActivity) getContext());
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Only the first two fingers count; a third or later finger going down or up is ignored.
		if (event.getActionIndex() > 1) return false;
		final int prevMode = touchMode;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_DOWN:
				// Fingers 10 px apart or closer are too close to measure a scale from, so this
				// becomes a pan.
				initialPinchDistance = getPointerDistance(event);
				if (initialPinchDistance > 10f) {
					// spread/pinch starting
					startMatrix.set(imageMatrix);
					getPointerMidpoint(pinchStart, event);
					touchStart.set(event.getX(), event.getY());
					lastTouchTime = event.getEventTime();
					touchMode = MODE_PINCH;
				} else {
					touchMode = MODE_PAN;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A one-finger touch stays a possible tap until it lasts 200 ms or moves 50 px
				// from where it began.
				if (touchMode == MODE_DRAG && (timeSinceTouchStart(event) >= 200 || distanceFromTouchStart(event) >= 50f)) {
					// upgrade from ambiguous "maybe it's a tap" drag to a pan
					touchMode = MODE_PAN;
				}
				// Pans rebuild the matrix from startMatrix plus the first finger's total offset.
				// For example, a finger moving from (100,100) to (130,90) shifts the image by
				// (30,-10) from where it was when the phase began.
				if (touchMode == MODE_PAN || touchMode == MODE_LIFTED_PINCH) {
					imageMatrix.set(startMatrix);
					imageMatrix.postTranslate(event.getX(0) - touchStart.x, event.getY(0) - touchStart.y);
				} else if (touchMode == MODE_PINCH) {
					float dist = getPointerDistance(event);
					if (dist > 10f) {
						// spread/pinch zoom
						imageMatrix.set(startMatrix);
						getPointerMidpoint(pinchCenter, event);
						imageMatrix.postTranslate(pinchCenter.x - pinchStart.x, pinchCenter.y - pinchStart.y);
						// The zoom factor is current spacing over start spacing, e.g. 300 px / 150
						// px gives 2x. It is applied about the current midpoint, after following
						// how far the midpoint has drifted.
						float scale = dist / initialPinchDistance;
						imageMatrix.postScale(scale, scale, pinchCenter.x, pinchCenter.y);
					}
				} else {
					// NONE and a DRAG that is still a possible tap leave the image alone and skip
					// the snap.
					break;
				}
				// Snaps without animation while fingers move, so the image never goes out of
				// bounds during a gesture.
				snapToBounds(false);
				break;
			case MotionEvent.ACTION_DOWN:
				startMatrix.set(imageMatrix);
				touchStart.set(event.getX(), event.getY());
				lastTouchTime = event.getEventTime();
				// PAN, PINCH and LIFTED_PINCH are not reset at ACTION_UP, so a finger landing
				// after such a gesture starts as a pan. A short, still pan is still treated as a
				// tap at ACTION_UP.
				touchMode = (touchMode == MODE_PINCH || touchMode == MODE_PAN || touchMode == MODE_LIFTED_PINCH) ?
					MODE_PAN : MODE_DRAG;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if (touchMode == MODE_PINCH) {
					touchMode = MODE_LIFTED_PINCH;
					startMatrix.set(imageMatrix);
					// The pan goes on from whichever finger stayed down, restarted from its
					// current point so the image does not jump.
					int remaining = event.getActionIndex() == 0 ? 1 : 0;
					touchStart.set(event.getX(remaining), event.getY(remaining));
					lastTouchTime = event.getEventTime();
				}
				break;
			case MotionEvent.ACTION_UP:
				// A tap is a DRAG that never became a pan, or a pan under 200 ms and under 50 px.
				if (touchMode == MODE_DRAG || (touchMode == MODE_PAN && timeSinceTouchStart(event) < 200 && distanceFromTouchStart(event) < 50f)) {
					touchMode = MODE_NONE;
					// Second tap: at scale 1 it zooms to 4x with the tapped point moved to the
					// centre, then clamped; otherwise it goes back to scale 1 at the origin. For
					// example, in a 1000 px wide view a tap at x=200 gives translation 500 - 800 =
					// -300 before clamping, and 4*200 - 300 = 500 is the centre.
					if (System.currentTimeMillis() - lastTapTime < TAP_TIMEOUT) {
						float[] values = new float[9];
						imageMatrix.getValues(values);
						float scale = values[Matrix.MSCALE_X];
						float transx = values[Matrix.MTRANS_X];
						float transy = values[Matrix.MTRANS_Y];
						if (scale == 1.0f) {
							scale = 4.0f;
							transx = clampTranslationX(getWidth() / 2 - (scale * event.getX() / 1.0f), scale);
							transy = clampTranslationY(getHeight() / 2 - (scale * event.getY() / 1.0f), scale);
						} else {
							transx = 0.0f;
							transy = 0.0f;
							scale = 1.0f;
						}
						animateMatrix(values[Matrix.MSCALE_X], values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y], scale, transx, transy);
						tapTimer.cancel();
						return true;
					} else {
						// First tap: note the time and schedule the action-bar toggle, which a
						// second tap cancels.
						lastTapTime = System.currentTimeMillis();
						tapTimer = new TapTimeoutTask(this);
						FlipboardManager.instance.timer.schedule(tapTimer, TAP_TIMEOUT);
						return true;
					}
				} else if (touchMode != MODE_PAN && touchMode != MODE_LIFTED_PINCH) {
					touchMode = MODE_NONE;
				}
				imageView.setImageMatrix(imageMatrix);
				snapToBounds(true);
				break;
		}

		if (event.getAction() != MotionEvent.ACTION_MOVE) {
			log.debug("ACTION %s (ndx=%s), mode %s => %s, scale=%s/%s",
				event.getAction() & MotionEvent.ACTION_MASK, event.getActionIndex(),
				prevMode, touchMode, imageMatrix.mapRadius(1.0f), startMatrix.mapRadius(1.0f));
		}

		imageView.setImageMatrix(imageMatrix);
		return true;
	}

	private static final int MODE_NONE = 0;
	// one finger down, may still turn out to be a tap
	private static final int MODE_DRAG = 1;
	private static final int MODE_PAN = 2;
	private static final int MODE_PINCH = 3;
	// one finger left after a pinch
	private static final int MODE_LIFTED_PINCH = 4;

	/**
	 * Window in ms used both to spot a double tap and to delay the single-tap action.
	 */
	private static final long TAP_TIMEOUT = 250;

	/**
	 * The image's rectangle before any zoom or pan, fetched once. If the image view returns null,
	 * the view's own bounds are used, and that fallback stays cached.
	 */
	private RectF getImageRect() {
		if (imageRect == null) {
			imageRect = imageView.getImageRect();
			if (imageRect == null) {
				// no image rect available yet, fall back to the view bounds
				imageRect = new RectF(0, 0, getWidth(), getHeight());
			}
		}
		return imageRect;
	}

	/**
	 * Brings imageMatrix back within limits. At 1x or below it resets to identity. Above 5x it
	 * drops to 5x and keeps the same image point under the view centre. Between those it only
	 * clamps the translation.
	 */
	private void snapToBounds(boolean animate) {
		float[] values = new float[9];
		imageMatrix.getValues(values);
		float scale = values[Matrix.MSCALE_X];
		float transx = values[Matrix.MTRANS_X];
		float transy = values[Matrix.MTRANS_Y];

		float newScale = scale;
		float newTransx = transx;
		float newTransy = transy;

		if (scale <= 1.0f) {
			newScale = 1.0f;
			newTransx = 0.0f;
			newTransy = 0.0f;
		} else if (scale > 5.0f) {
			newScale = 5.0f;
			// dcenterx is the distance from the image origin to the view centre at the old scale;
			// rescaling it keeps that image point at the centre. For example, centre 500 and trans
			// -1000 at 6x give 1500, so at 5x trans becomes 500 - 1250 = -750.
			float dcenterx = getWidth() / 2 - transx;
			newTransx = clampTranslationX(getWidth() / 2 - (dcenterx / scale * newScale), newScale);
			float dcentery = getHeight() / 2 - transy;
			newTransy = clampTranslationY(getHeight() / 2 - (dcentery / scale * newScale), newScale);
		} else {
			newTransx = clampTranslationX(transx, newScale);
			newTransy = clampTranslationY(transy, newScale);
		}

		if (animate) {
			animateMatrix(scale, transx, transy, newScale, newTransx, newTransy);
		} else {
			imageMatrix.reset();
			imageMatrix.postScale(newScale, newScale);
			imageMatrix.postTranslate(newTransx, newTransy);
			imageView.setImageMatrix(imageMatrix);
		}
	}

	/**
	 * The two limits are -left*scale and width - right*scale. For example, a rect spanning 0..1000
	 * in a 1000 px view at 4x gives limits 0 and -3000, so the zoomed image always spans the view.
	 */
	private float clampTranslationX(float transx, float scale) {
		RectF imageRect = getImageRect();
		return ToolboxUtils.clampFloat(transx, -imageRect.left * scale, getWidth() - (imageRect.left + imageRect.width()) * scale);
	}

	private float clampTranslationY(float transy, float scale) {
		RectF imageRect = getImageRect();
		return ToolboxUtils.clampFloat(transy, -imageRect.top * scale, getHeight() - (imageRect.top + imageRect.height()) * scale);
	}

	/**
	 * Does nothing when start and end match, so snapping an image that is already in bounds costs
	 * nothing. Note that ZoomAnimation takes each end value before its start value.
	 */
	private void animateMatrix(float oldScale, float oldTransx, float oldTransy, float newScale, float newTransx, float newTransy) {
		log.debug("Animating from (%s,%s, scale %s) to (%s,%s, scale %s)", oldTransx, oldTransy, oldScale, newTransx, newTransy, newScale);
		if (newScale != oldScale || newTransx != oldTransx || newTransy != oldTransy) {
			Interpolator interpolator = new AccelerateDecelerateInterpolator();
			FlipboardManager.instance.postOnMainThread(new ZoomAnimation(this, interpolator, newScale, oldScale, newTransx, oldTransx, newTransy, oldTransy));
		}
	}

	/**
	 * Needs two fingers down; returns the distance between fingers 0 and 1.
	 */
	private static float getPointerDistance(MotionEvent event) {
		final float dx = event.getX(0) - event.getX(1);
		final float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	private static void getPointerMidpoint(PointF point, MotionEvent event) {
		point.set((event.getX(0) + event.getX(1)) / 2.0f, (event.getY(0) + event.getY(1)) / 2.0f);
	}

	private float distanceFromTouchStart(MotionEvent event) {
		final float dx = event.getX(0) - touchStart.x;
		final float dy = event.getY(0) - touchStart.y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	private long timeSinceTouchStart(MotionEvent event) {
		return event.getEventTime() - lastTouchTime;
	}
}
