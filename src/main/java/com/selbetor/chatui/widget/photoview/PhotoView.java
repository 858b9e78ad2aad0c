/*
 * matrix is the one transform from picture to view. fit sets it to a centred fit-inside scale and
 * resets scale to 1; every gesture then posts changes onto it and pushes it with setImageMatrix.
 * scale tracks only the zoom on top of the fit; zoomBy clamps it to 1..4 and turns it into a
 * relative postScale about the gesture's focus. keepInView runs after every change so the picture
 * can't drift off. While a pinch is in progress, drags and taps are ignored.
 */
package com.selbetor.chatui.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture, zooms it by pinching or double tapping (1x to 4x), moves
 * the zoomed picture by dragging, and counts a single tap as a click.
 */
public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 4f, DOUBLE_TAP_SCALE = 2.5f;
	private final Matrix matrix = new Matrix();
	/** The zoom on top of the fitted picture. */
	private float scale = 1f;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Uses the super setter, because the ImageView applies the image matrix only in MATRIX
		// scale type.
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Toggles: a zoomed picture goes back to the fit, otherwise it zooms to 2.5x about
				// the tap point.
				animateZoom(scale > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dx and dy are the distance scrolled since the last call, so moving by their
				// negatives makes the picture follow the finger.
				matrix.postTranslate(-dx, -dy);
				keepInView();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Refits on every size change, so any zoom is lost when the view is resized.
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		// Always consuming keeps the rest of each gesture coming, and both detectors need it.
		return true;
	}

	/** Shows the whole picture centred, unzoomed. */
	private void fit() {
		Drawable d = getDrawable();
		// The ImageView constructor sets a picture before this class's fields are made.
		if (matrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0
				|| d.getIntrinsicHeight() <= 0) {
			return;
		}
		// The smaller ratio fits the whole picture; e.g. 2000x1000 in a 1000x1000 view gives 0.5,
		// drawn 1000x500 and moved down 250.
		float s = Math.min((float) getWidth() / d.getIntrinsicWidth(),
				(float) getHeight() / d.getIntrinsicHeight());
		matrix.setScale(s, s);
		matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * s) / 2,
				(getHeight() - d.getIntrinsicHeight() * s) / 2);
		scale = 1f;
		setImageMatrix(matrix);
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		// E.g. at scale 3, a pinch factor of 2 asks for 6, is held at 4, and the matrix is scaled
		// by 4/3.
		float target = Math.max(1f, Math.min(scale * factor, MAX_SCALE));
		matrix.postScale(target / scale, target / scale, focusX, focusY);
		scale = target;
		keepInView();
	}

	/** Centres a picture smaller than the view, and keeps a larger one from leaving a gap. */
	private void keepInView() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// Maps the picture's bounds through the matrix to find where it is drawn now.
		matrix.mapRect(r);
		matrix.postTranslate(gap(r.left, r.right, getWidth()), gap(r.top, r.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private static float gap(float start, float end, int size) {
		// Smaller than the view on this axis: equal gaps on both sides; e.g. width 500 at left 100
		// in 1000 moves by 250 - 100 = 150.
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		// Larger than the view: pulls back an edge that has come inside it, the start edge first;
		// otherwise no move.
		return start > 0 ? -start : end < size ? size - end : 0;
	}

	private void animateZoom(final float target, final float focusX, final float focusY) {
		final float from = scale;
		final long start = System.currentTimeMillis();
		post(new Runnable() {
			@Override
			public void run() {
				// t runs from 0 to 1 over 200ms of wall time. Each frame works out the scale the
				// picture should have now and asks zoomBy for the factor from the current scale,
				// so skipped frames don't change where it ends.
				float t = Math.min(1f, (System.currentTimeMillis() - start) / 200f);
				zoomBy((from + (target - from) * t) / scale, focusX, focusY);
				if (t < 1f) {
					// Hands this Runnable back to SDK16.postOnAnimation until t reaches 1.
					SDK16.postOnAnimation(PhotoView.this, this);
				}
			}
		});
	}
}
