/*
 * Feeds a MyLetterListView a scripted touch sequence and checks that its listener hears each newly
 * entered letter once, with repeats and the final lift adding no call.
 */
package com.taobao.hupan.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import unnamed.OnLetterChangeListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyLetterListViewTest {

	@Test
	public void touchAndSlideReportEachNewLetterOnce() {
		MyLetterListView bar = new MyLetterListView(RuntimeEnvironment.getApplication());
		// At 270 px tall, each of the 27 letters gets a 10 px band, and y / 10 picks the index.
		bar.layout(0, 0, 20, 270); // 27 letters, 10 px each
		final List<String> letters = new ArrayList<String>();
		bar.setOnLetterChangeListener(new OnLetterChangeListener() {
			public void scrollToLetter(String letter) {
				letters.add(letter);
			}
		});

		// Traced: y 5 is band 0 (#), 15 and 18 are both band 1 (A), 265 is band 26 (Z), so the
		// second A and the UP at Z add nothing.
		float[] ys = { 5, 15, 18, 265, 265 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent event = MotionEvent.obtain(0, i, actions[i], 10, ys[i], 0);
			bar.dispatchTouchEvent(event);
			event.recycle();
		}

		assertEquals("[#, A, Z]", letters.toString());
	}
}
