/*
 * Applies pinch zoom to a TouchImageView. It enters zoom mode, keeps the view's saveScale between
 * minScale and maxScale, scales the view's matrix by the matching factor, and then calls fixTrans.
 */
package unnamed;

import android.view.ScaleGestureDetector;

import com.taobao.hupan.touchimage.TouchImageView;

public class TouchImageScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	final TouchImageView view;

	private TouchImageScaleListener(TouchImageView view) {
		this.view = view;
	}

	public TouchImageScaleListener(TouchImageView view, TouchImageTouchListener ignored) {
		this(view);
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// zoom mode
		view.mode = 2;
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float mScaleFactor = detector.getScaleFactor();
		float origScale = view.saveScale;
		view.saveScale *= mScaleFactor;
		// When the product passes a bound, the factor is recomputed so the matrix scales only up
		// to that bound. For example, with saveScale 2.5, factor 1.4 and maxScale 3, saveScale
		// becomes 3 and the factor becomes 3 / 2.5 = 1.2.
		if (view.saveScale > view.maxScale) {
			view.saveScale = view.maxScale;
			mScaleFactor = view.maxScale / origScale;
		} else if (view.saveScale < view.minScale) {
			view.saveScale = view.minScale;
			mScaleFactor = view.minScale / origScale;
		}

		// While the scaled image fits the view in width or in height, zoom pivots on the view
		// centre. Once the image exceeds both, zoom pivots on the pinch focus.
		if (view.origWidth * view.saveScale <= view.viewWidth || view.origHeight * view.saveScale <= view.viewHeight)
			view.matrix.postScale(mScaleFactor, mScaleFactor, view.viewWidth / 2, view.viewHeight / 2);
		else
			view.matrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());

		view.fixTrans();
		return true;
	}
}
