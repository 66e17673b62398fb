/*
 * Builds a ViewScroller with three blank pages in a 300 by 100 box, binds a PageControlView to it,
 * and swipes left from x 250 to 40 within 60 ms. The page moves from 0 to 1 and child 1 sits one
 * page width along. The bound dots are drawn afterwards into a 90 by 20 bitmap under native
 * graphics. They show the second dot in the current-page colour and the first dot in the other
 * colour.
 */
package com.taobao.hupan.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewScrollerTest {

	/**
	 * Every event shares downTime 0 but carries the given eventTime, so the 20 ms steps set how
	 * fast the swipe is.
	 */
	private static void touch(View view, int action, float x, long time) {
		MotionEvent event = MotionEvent.obtain(0, time, action, x, 50, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void swipeLeftTurnsThePageAndTheDotsFollow() {
		Application app = RuntimeEnvironment.getApplication();
		ViewScroller scroller = new ViewScroller(app, Robolectric.buildAttributeSet().build());
		for (int i = 0; i < 3; i++) {
			scroller.addView(new View(app));
		}
		scroller.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
		scroller.layout(0, 0, 300, 100);
		PageControlView dots = new PageControlView(app, Robolectric.buildAttributeSet().build());
		dots.layout(0, 0, 90, 20);
		// The dots are bound after layout, and the drawing at the end shows that they picked up
		// the page change from the swipe.
		dots.bindScrollViewGroup(scroller);

		long t = SystemClock.uptimeMillis();
		touch(scroller, MotionEvent.ACTION_DOWN, 250, t);
		touch(scroller, MotionEvent.ACTION_MOVE, 200, t + 20);
		touch(scroller, MotionEvent.ACTION_MOVE, 60, t + 40);
		touch(scroller, MotionEvent.ACTION_UP, 40, t + 60);

		assertEquals(1, scroller.getCurrentPage());
		// Integer division of child 1's left edge by the 300 px page width gives 1, one page
		// along.
		assertEquals(1, scroller.getChildAt(1).getLeft() / 300);
		Bitmap bitmap = Bitmap.createBitmap(90, 20, Bitmap.Config.ARGB_8888);
		dots.draw(new Canvas(bitmap));
		// three dots 12 px apart around the middle: the second one is the current page
		assertEquals(0xff6fadd2, bitmap.getPixel(45, 10));
		// 45 - 12 = 33 is the first dot, drawn in the grey used for pages that are not current.
		assertEquals(0xffc0c0c0, bitmap.getPixel(45 - 12, 10));
	}
}
