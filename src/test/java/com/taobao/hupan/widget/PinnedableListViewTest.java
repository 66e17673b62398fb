/*
 * Checks that PinnedableListView pins its header view only after the list's own header views have
 * scrolled off, and that a tap on the pinned header then reaches the listener set through
 * setOnPinnedHeaderClickLisenter. The list gets two plain headers, forty rows and a 300 by 40
 * pinned view. It is measured and laid out at 300 by 400, tapped at the top, scrolled, laid out
 * again and tapped once more.
 */
package com.taobao.hupan.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinnedableListViewTest {

	/**
	 * A DOWN and then an UP at one point, 50 ms apart with no MOVE between, so the gesture is a
	 * tap; both events are recycled after dispatch.
	 */
	private static void tap(View view, float x, float y) {
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
	}

	@Test
	public void theHeaderIsPinnedOnceTheListHeadersScrolledAwayAndTakesTaps() {
		Application app = RuntimeEnvironment.getApplication();
		PinnedableListView list = new PinnedableListView(app, Robolectric.buildAttributeSet().build());
		list.addHeaderView(new TextView(app));
		list.addHeaderView(new TextView(app));
		String[] rows = new String[40];
		Arrays.fill(rows, "row");
		list.setAdapter(new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1, rows));
		TextView pinned = new TextView(app);
		pinned.setLayoutParams(new AbsListView.LayoutParams(300, 40));
		list.setPinnedHeaderView(pinned);
		final List<View> clicked = new ArrayList<View>();
		list.setOnPinnedHeaderClickLisenter(new View.OnClickListener() {
			public void onClick(View v) {
				clicked.add(v);
			}
		});
		int w = MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY);
		list.measure(w, h);
		list.layout(0, 0, 300, 400);

		// With both headers still on screen nothing is pinned yet, so a tap at (10, 10) must not
		// reach the listener.
		tap(list, 10, 10);
		assertEquals(0, clicked.size());

		// Position 5 lies past both headers; setSelection takes effect on the next layout, hence
		// the second measure and layout before tapping.
		list.setSelection(5);
		list.measure(w, h);
		list.layout(0, 0, 300, 400);
		tap(list, 10, 10);
		assertEquals(1, clicked.size());
		assertEquals(pinned, clicked.get(0));
	}
}
