/*
 * Puts an empty ListView in a 300 by 500 ListViewFrameLayout and sends a short downward drag: down
 * at y 100, moves to 150 and 170, up at 160. It checks what the RefreshListener, set through
 * setRefreshListioner, receives. The listener records each call as a string, and its onScroll
 * always returns false. The checks are that a scroll of -20 is reported, that complete comes last
 * and that refresh never comes.
 */
package com.taobao.hupan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import unnamed.RefreshListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListViewFrameLayoutTest {

	@Test
	public void pullAtTheTopOfTheListGoesToTheListener() {
		Application app = RuntimeEnvironment.getApplication();
		ListViewFrameLayout frame = new ListViewFrameLayout(app,
				Robolectric.buildAttributeSet().build());
		frame.addView(new ListView(app));
		frame.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY));
		frame.layout(0, 0, 300, 500);
		final List<String> calls = new ArrayList<String>();
		frame.setRefreshListioner(new RefreshListener() {
			public void onRefresh() {
				calls.add("refresh");
			}

			public void onComplete() {
				calls.add("complete");
			}

			public boolean onScroll(float distanceY) {
				calls.add("scroll " + distanceY);
				return false;
			}
		});

		// The moves go 50 px and then 20 px down. "scroll -20.0" matches the second move: 170 -
		// 150 = 20, reported with a negative sign.
		float[] ys = { 100, 150, 170, 160 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			// Event times step by 10 ms and every event sits at x 50.
			MotionEvent event = MotionEvent.obtain(0, i * 10, actions[i], 50, ys[i], 0);
			frame.dispatchTouchEvent(event);
			event.recycle();
		}

		assertTrue(calls.contains("scroll -20.0"));
		assertEquals("complete", calls.get(calls.size() - 1));
		assertTrue(!calls.contains("refresh"));
	}
}
