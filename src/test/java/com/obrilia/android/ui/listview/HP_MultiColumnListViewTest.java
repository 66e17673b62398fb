/*
 * Puts HP_MultiColumnListView into a live Robolectric activity with a fake adapter and checks its
 * two-column placement under a header, view recycling during a scroll, and click dispatch. The
 * adapter counts rows built fresh in created and rows handed back as convertView in converted. It
 * sets each row's minimum height from the heights passed to rows. setUp makes the list the content
 * view and gives the window focus before each test.
 */
package com.obrilia.android.ui.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HP_MultiColumnListViewTest {
	private Activity activity;
	private HP_MultiColumnListView list;
	private int created;
	private int converted;

	/** count rows; row i is heights[i % heights.length] pixels high. */
	private BaseAdapter rows(final int count, final int... heights) {
		return new BaseAdapter() {
			public int getCount() {
				return count;
			}

			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView;
				if (row == null) {
					row = new View(parent.getContext());
					created++;
				} else {
					converted++;
				}
				// Heights cycle through the given values, so rows(60, 100) makes every row 100
				// pixels high.
				row.setMinimumHeight(heights[position % heights.length]);
				return row;
			}
		};
	}

	private void idle() {
		// Advances the main looper by a second so that layout, the smooth scroll and the tap all
		// finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Before
	public void setUp() {
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		activity = controller.get();
		list = new HP_MultiColumnListView(activity);
		activity.setContentView(list);
		controller.windowFocusChanged(true);
	}

	@Test
	public void rowsStandInTheirColumnsBelowTheHeader() {
		View header = new View(activity);
		header.setMinimumHeight(40);
		list.addHeaderView(header);
		list.setAdapter(rows(4, 100, 50, 60, 70));
		idle();
		// Each column is half the list's width; the header alone spans the full width.
		int half = list.getWidth() / 2;
		assertEquals(40, header.getBottom());
		assertEquals(list.getWidth(), header.getWidth());
		// Each row goes to the shorter column, left on a tie. Row 0 (100 high) goes left at 40 and
		// row 1 (50) right at 40. Row 2 (60) goes right at 90, since 90 is less than 140. Row 3
		// (70) goes left at 140, because the right column now ends at 150.
		int[][] expected = {{0, 40}, {half, 40}, {half, 90}, {0, 140}};
		for (int i = 0; i < expected.length; i++) {
			// Child 0 is the header, so row i is child 1 + i.
			View row = list.getChildAt(1 + i);
			assertEquals("left of row " + i, expected[i][0], row.getLeft());
			assertEquals("top of row " + i, expected[i][1], row.getTop());
			assertEquals(half, row.getWidth());
		}
	}

	@Test
	public void scrolledRowsAreRecycledAndReused() {
		list.setAdapter(rows(60, 100));
		idle();
		View firstRow = list.getChildAt(0);
		int shown = list.getChildCount();
		// Scrolls 2000 pixels. With 100-pixel rows in two columns that passes about 40 rows, so
		// the first visible position must reach at least 30.
		list.smoothScrollBy(2000, 200);
		idle();
		assertTrue(list.getFirstVisiblePosition() >= 30);
		assertTrue(converted > 0);
		// At most four views beyond those first shown may be built; the rest must come back
		// through convertView.
		assertTrue("views made: " + created, created <= shown + 4);
		// The first row's view object must still be a child, so it was reused for a later position
		// rather than discarded.
		assertTrue(list.indexOfChild(firstRow) >= 0);
	}

	@Test
	public void aClickReachesTheListenerWithItsPosition() {
		list.setAdapter(rows(10, 100));
		idle();
		final Object[] clicked = new Object[2];
		list.setOnItemClickListener((parent, view, position, id) -> {
			clicked[0] = view;
			clicked[1] = position;
		});
		// With no header, child 3 is position 3.
		View row = list.getChildAt(3);
		float x = row.getLeft() + 5;
		float y = row.getTop() + 5;
		long now = SystemClock.uptimeMillis();
		// DOWN and UP at the same point 50 ms apart form a tap, and idle then lets the click reach
		// the listener.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
		assertNotNull(clicked[0]);
		assertSame(row, clicked[0]);
		assertEquals(3, clicked[1]);
	}
}
