/*
 * Handles each touch on a TouchImageView. It feeds the event to the view's gesture and scale
 * detectors, moves the matrix during one-finger drags, and treats a near-still touch as a click.
 * It then applies the matrix and decides whether the parent may intercept. The mode field is
 * shared with TouchImageScaleListener.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.taobao.hupan.touchimage.TouchImageView;

public class TouchImageTouchListener implements View.OnTouchListener {
	final TouchImageView view;

	public TouchImageTouchListener(TouchImageView view) {
		this.view = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		view.gestureScanner.onTouchEvent(event);
		// The scale detector runs before the switch, so a pinch that sets zoom mode keeps the
		// ACTION_MOVE branch from dragging.
		view.mScaleDetector.onTouchEvent(event);

		PointF curr = new PointF(event.getX(), event.getY());

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			view.last.set(curr);
			view.start.set(view.last);
			// drag mode
			view.mode = 1;
			break;

		case MotionEvent.ACTION_MOVE:
			if (view.mode == 1) {
				float deltaX = curr.x - view.last.x;
				float deltaY = curr.y - view.last.y;
				float fixTransX = view.getFixDragTrans(deltaX, view.viewWidth, view.origWidth * view.saveScale);
				float fixTransY = view.getFixDragTrans(deltaY, view.viewHeight, view.origHeight * view.saveScale);
				view.matrix.postTranslate(fixTransX, fixTransY);
				view.fixTrans();
				// last advances only when a drag step is applied, so each delta is measured from
				// the previous move.
				view.last.set(curr.x, curr.y);
			}
			break;

		case MotionEvent.ACTION_UP:
			view.mode = 0;
			int xDiff = (int) Math.abs(curr.x - view.start.x);
			int yDiff = (int) Math.abs(curr.y - view.start.y);
			// a touch that barely moved counts as a click
			if (xDiff < 3 && yDiff < 3)
				view.performClick();
			break;

		case MotionEvent.ACTION_POINTER_UP:
			view.mode = 0;
			break;
		default:
			break;
		}

		view.setImageMatrix(view.matrix);
		view.invalidate();

		// Disable parent from receiving motion events when the image is
		// zoomed and dragged
		if ((int) view.origWidth * view.saveScale <= view.viewWidth && (int) view.origHeight * view.saveScale <= view.viewHeight)
			view.getParent().requestDisallowInterceptTouchEvent(false);
		else {
			float transX = view.m[Matrix.MTRANS_X];
			float curWidth = view.origWidth * view.saveScale + transX;

			// A positive x translation means the image's left edge lies inside the view. A
			// curWidth below viewWidth means its right edge does. In either case the parent may
			// intercept. Example: scaled width 800, viewWidth 480 and transX -400 give curWidth
			// 400, which is below 480.
			if ((transX > 0) || (curWidth < view.viewWidth)) {
				view.getParent().requestDisallowInterceptTouchEvent(false);
			} else {
				view.getParent().requestDisallowInterceptTouchEvent(true);
			}
		}

		// The event is always consumed, so a click reaches the view only through performClick
		// above.
		return true;
	}
}
