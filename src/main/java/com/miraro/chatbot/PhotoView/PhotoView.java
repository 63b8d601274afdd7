/*
 * An ImageView that, once enabled, feeds its touches to a scale detector and a tap detector. Both
 * detectors end in zoom, which sets the image matrix around the touch point.
 */
package com.miraro.chatbot.PhotoView;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Full-screen image view: after enable(), pinch zooms and a double tap switches between fitted and
 * twice the size; a single tap is handed to the click listener.
 */
public class PhotoView extends ImageView {
	/**
	 * Until enable() is called, touches go to ImageView as usual.
	 */
	private boolean enabled;
	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The pinch factor multiplies the current scale: 2 times 1.5 gives 3, and 3 times
				// 1.5 gives 4.5, which is held at 4.
				zoom(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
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
				// Any zoom above 1 goes back to 1; at 1 it goes to 2.
				zoom(scale > 1f ? 1f : 2f, e.getX(), e.getY());
				return true;
			}
		});
	}

	/** Turns the zoom gestures on. */
	public void enable() {
		enabled = true;
	}

	private void zoom(float newScale, float px, float py) {
		scale = Math.max(1f, Math.min(newScale, 4f));
		// The matrix is new each time, so the scale is set about the given point and not added to
		// the last one.
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale, px, py);
		// At scale 1, FIT_CENTER lays out the image and the matrix is not used.
		setScaleType(scale == 1f ? ScaleType.FIT_CENTER : ScaleType.MATRIX);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!enabled) {
			return super.onTouchEvent(event);
		}
		// Both detectors see every event, and the event is always consumed.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}
}
