/*
 * Lays a TouchImageView out at 200 by 200 inside a FrameLayout with a 100 by 50 bitmap. It then
 * reads the view's package-visible fields (origWidth, origHeight, m, saveScale, matrix and mode)
 * to check fitting and panning. The zoom is set by writing saveScale and posting a scale onto
 * matrix directly. fixTrans is then called so the translation is clamped before any touch arrives.
 */
package com.taobao.hupan.touchimage;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TouchImageViewTest {

	private static void touch(TouchImageView view, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void fitsTheImageThenPansOnlyWithinItsEdges() {
		Application app = RuntimeEnvironment.getApplication();
		FrameLayout parent = new FrameLayout(app);
		TouchImageView view = new TouchImageView(app, Robolectric.buildAttributeSet().build());
		parent.addView(view);
		view.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
		view.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
		view.layout(0, 0, 200, 200);

		// fitted: twice the size, centred vertically
		assertEquals(200f, view.origWidth, 0.01f);
		assertEquals(100f, view.origHeight, 0.01f);
		// A 100 by 50 bitmap fits 200 wide at scale 2 and becomes 200 by 100, leaving (200 - 100)
		// / 2 = 50 px above it.
		assertEquals(50f, view.m[Matrix.MTRANS_Y], 0.01f);

		// zoomed in 2x, a drag to the right stops at the left edge, one to the left moves
		view.saveScale = 2f;
		// Scaling 2x about (100, 100) turns the 200 by 100 image into 400 by 200, with x
		// translation -100. To keep the edges covered, x translation may then range from 200 - 400
		// = -200 up to 0.
		view.matrix.postScale(2f, 2f, 100, 100);
		view.fixTrans();
		touch(view, MotionEvent.ACTION_DOWN, 100, 100);
		// Dragging 200 px right would move x translation to -100 + 200 = 100. It is held at 0
		// instead, so the image's left edge stays at the view's left edge.
		touch(view, MotionEvent.ACTION_MOVE, 300, 100);
		assertEquals(0f, view.m[Matrix.MTRANS_X], 0.01f);
		// Moving back 50 px, from 300 to 250, now shifts the image to -50, which is inside the
		// allowed range.
		touch(view, MotionEvent.ACTION_MOVE, 250, 100);
		assertEquals(-50f, view.m[Matrix.MTRANS_X], 0.01f);
		touch(view, MotionEvent.ACTION_UP, 250, 100);
		assertEquals(0, view.mode);
	}
}
