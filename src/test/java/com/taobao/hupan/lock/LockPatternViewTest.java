/*
 * Feeds synthetic touches to a LockPatternView laid out 350 px square and reads the finished
 * pattern through onPatternDetected, which encodes it with PatternSerializer. The stroke goes from
 * (0,0) to (2,2), then to (0,2), then back to (0,0). The expected "04852" is the cells 0, 4, 8, 5,
 * 2. Cells 4 and 5 are filled in between the touched cells, and the return to cell 0 adds nothing.
 */
package com.taobao.hupan.lock;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.PatternCell;
import unnamed.PatternListener;
import unnamed.PatternSerializer;

/**
 * Drawing on the lock grid: a stroke over a skipped middle cell takes that cell too, a used cell is
 * not taken twice, and the pattern is stored as the digits row*3+column.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockPatternViewTest {

	/**
	 * Set only by onPatternDetected; it stays null if no pattern is ever completed.
	 */
	private String detected;

	private void touch(LockPatternView view, int action, int row, int column) {
		// 350 px gives cells of 100 px, drawn and hit around x 75, 175 and 275 (the grid is centred
		// across) and y 50, 150 and 250
		MotionEvent event = MotionEvent.obtain(0, 0, action, 75 + 100 * column, 50 + 100 * row, 0);
		view.onTouchEvent(event);
		event.recycle();
	}

	@Test
	public void strokeFillsSkippedCellsAndEncodesRowMajorDigits() {
		LockPatternView view = new LockPatternView(RuntimeEnvironment.getApplication());
		// The layout gives the view the 350 px size that the touch helper's coordinates assume;
		// without it every touch would fall outside the grid.
		view.layout(0, 0, 350, 350);
		view.setOnPatternListener(new PatternListener() {
			public void onPatternStart() {
			}

			public void onPatternCleared() {
			}

			public void onPatternCellAdded(List<PatternCell> pattern) {
			}

			public void onPatternDetected(List<PatternCell> pattern) {
				detected = PatternSerializer.encodePattern(pattern);
			}
		});

		touch(view, MotionEvent.ACTION_DOWN, 0, 0);
		touch(view, MotionEvent.ACTION_MOVE, 2, 2); // diagonal over (1,1)
		touch(view, MotionEvent.ACTION_MOVE, 0, 2); // straight up over (1,2)
		touch(view, MotionEvent.ACTION_MOVE, 0, 0); // back to a used cell: nothing new
		// ACTION_UP ends the stroke, and detected is read only after it.
		touch(view, MotionEvent.ACTION_UP, 0, 0);

		assertEquals("04852", detected);
	}
}
