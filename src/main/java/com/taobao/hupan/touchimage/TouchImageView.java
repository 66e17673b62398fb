/*
 * The constructor wires a touch listener, a gesture detector and a scale detector that all share
 * this view's public fields: mode, the matrix and its value cache m, the last and start points,
 * and saveScale. onMeasure fits the drawable into the view and sets origWidth and origHeight,
 * which the bounds checks need before any zoom or drag. fixTrans and getFixDragTrans are the
 * helpers that keep the image in bounds after each change.
 */
package com.taobao.hupan.touchimage;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;

import com.obrilia.android.image.ImageViewEx;

import unnamed.OnImageTouchListener;
import unnamed.TouchImageGestureListener;
import unnamed.TouchImageScaleListener;
import unnamed.TouchImageTouchListener;

/**
 * Network image that fits itself into the view, then zooms with a pinch (minScale..maxScale of
 * the fitted size) and pans with a drag, never leaving a gap at an edge of an image larger than
 * the view. The touch, scale and gesture listeners work on the public fields.
 */
public class TouchImageView extends ImageViewEx {
	// 0 none, 1 drag, 2 zoom
	public int mode = 0;
	/**
	 * Shared by this class and the listeners. onMeasure resets it on each new fit.
	 */
	public Matrix matrix = new Matrix();
	/**
	 * Scratch copy of the matrix values. fixTrans refreshes it before and after its adjustment, so
	 * readers see the final translation.
	 */
	public float[] m = new float[9];
	public PointF last = new PointF();
	public PointF start = new PointF();
	public float minScale = 1f;
	public float maxScale = 3f;
	/**
	 * Zoom relative to the fitted size, reset to 1 on every fit. origWidth times saveScale is the
	 * image's current width on screen.
	 */
	public float saveScale = 1f;
	// size of the fitted image at saveScale 1, and of the view
	public float origWidth;
	public float origHeight;
	public float viewWidth;
	public float viewHeight;
	public GestureDetector gestureScanner;
	public ScaleGestureDetector mScaleDetector;
	public OnImageTouchListener mCallback;
	// what the matrix was last fitted to
	private Drawable fittedDrawable;
	private float fittedWidth;
	private float fittedHeight;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(matrix);
		gestureScanner = new GestureDetector(context, new TouchImageGestureListener(this, null));
		mScaleDetector = new ScaleGestureDetector(context, new TouchImageScaleListener(this, null));
		setOnTouchListener(new TouchImageTouchListener(this));
	}

	public void setOnImageTouchListener(OnImageTouchListener listener) {
		mCallback = listener;
	}

	/**
	 * Moves the image back so that it covers the view on each axis where it is larger, or stays
	 * inside it where it is smaller.
	 */
	public void fixTrans() {
		matrix.getValues(m);
		// The content size is the fitted size times saveScale, so this relies on onMeasure having
		// set origWidth and origHeight.
		float fixTransX = getFixTrans(m[Matrix.MTRANS_X], viewWidth, origWidth * saveScale);
		float fixTransY = getFixTrans(m[Matrix.MTRANS_Y], viewHeight, origHeight * saveScale);
		if (fixTransX != 0 || fixTransY != 0) {
			matrix.postTranslate(fixTransX, fixTransY);
		}
		matrix.getValues(m);
	}

	/**
	 * Returns the shift that brings trans back into its allowed range. Example: a view of 100 and
	 * content of 150 give the range -50..0, so trans -70 returns 20 and trans 10 returns -10.
	 * Content of 60 gives the range 0..40, so a smaller image can sit anywhere inside the view.
	 */
	private float getFixTrans(float trans, float viewSize, float contentSize) {
		float minTrans;
		float maxTrans;
		if (contentSize <= viewSize) {
			minTrans = 0;
			maxTrans = viewSize - contentSize;
		} else {
			minTrans = viewSize - contentSize;
			maxTrans = 0;
		}
		if (trans < minTrans) {
			return -trans + minTrans;
		}
		if (trans > maxTrans) {
			return -trans + maxTrans;
		}
		return 0;
	}

	/**
	 * A drag moves the image only along an axis where it is larger than the view.
	 */
	public float getFixDragTrans(float delta, float viewSize, float contentSize) {
		// Example: a 300-wide image in a 400-wide view ignores horizontal drags, while at
		// saveScale 2 the 600-wide image follows them.
		if (contentSize <= viewSize) {
			return 0;
		}
		return delta;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Taken straight from the specs whatever their mode, so these are the sizes the parent
		// offered.
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		Drawable drawable = getDrawable();
		// Without a drawable of real size there is nothing to fit, and the old matrix stays.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		// Refitting only when the drawable or the view size changes keeps a zoom across ordinary
		// re-measures.
		if (drawable == fittedDrawable && viewWidth == fittedWidth && viewHeight == fittedHeight) {
			return;
		}
		fittedDrawable = drawable;
		fittedWidth = viewWidth;
		fittedHeight = viewHeight;
		// fit the whole image, centred
		int bmWidth = drawable.getIntrinsicWidth();
		int bmHeight = drawable.getIntrinsicHeight();
		// Example: a 400 by 800 view with a 200 by 200 bitmap gives scale 2, redundantX 0 and
		// redundantY 400. The image then moves down 200, and origWidth and origHeight are both
		// 400.
		float scale = Math.min(viewWidth / bmWidth, viewHeight / bmHeight);
		matrix.setScale(scale, scale);
		float redundantX = viewWidth - scale * bmWidth;
		float redundantY = viewHeight - scale * bmHeight;
		matrix.postTranslate(redundantX / 2, redundantY / 2);
		origWidth = viewWidth - redundantX;
		origHeight = viewHeight - redundantY;
		// A new fit starts unzoomed, to match the matrix just set.
		saveScale = 1f;
		setImageMatrix(matrix);
		fixTrans();
	}
}
