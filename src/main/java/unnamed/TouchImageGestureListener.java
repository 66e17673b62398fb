/*
 * Passes long presses and confirmed single taps on a TouchImageView to the view's mCallback, if
 * one is set. The base class then handles each event as usual.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.taobao.hupan.touchimage.TouchImageView;

public class TouchImageGestureListener extends GestureDetector.SimpleOnGestureListener {
	final TouchImageView view;

	private TouchImageGestureListener(TouchImageView view) {
		this.view = view;
	}

	/**
	 * The second argument is not used; this constructor only delegates to the private one with the
	 * view.
	 */
	public TouchImageGestureListener(TouchImageView view, TouchImageTouchListener ignored) {
		this(view);
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (view.mCallback != null) {
			view.mCallback.onLongTouch(view);
		}
		super.onLongPress(e);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent arg0) {
		if (view.mCallback != null) {
			view.mCallback.onSingleTouch();
		}
		return super.onSingleTapConfirmed(arg0);
	}
}
