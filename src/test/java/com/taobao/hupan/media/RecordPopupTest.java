/*
 * Shows a RecordPopup over a plain activity and checks what its StateChangeListener receives. When
 * the popup is dismissed after just over a second, flag carries the length in seconds and text the
 * path of an .amr file. When onError is called with code 3, the popup closes itself, reports 0
 * seconds and shows a toast. Both the real clock and the main looper are moved past one second
 * before dismissing.
 */
package com.taobao.hupan.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.obrilia.android.core.ApplicationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import unnamed.StateChangeListener;

/** The voice comment popup records while shown and hands its seconds and file on when it closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecordPopupTest {

	/**
	 * Starts at -1 so that a listener call that never happens can be told apart from a reported 0.
	 */
	int seconds = -1;
	String file;

	@Test
	public void aRecordingIsHandedOnWhenThePopupClosesAlsoAfterAnError() throws Exception {
		ApplicationHelper.initEnv(RuntimeEnvironment.getApplication());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RecordPopup popup = new RecordPopup(activity);
		popup.setOnSpeakerStateListener(new StateChangeListener() {
			public void onStateChanged(int flag, String text) {
				seconds = flag;
				file = text;
			}
		});

		popup.show();
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		popup.dismiss();
		assertEquals(1, seconds);
		assertTrue(file.endsWith(".amr"));

		// Reset to -1 so that the 0 asserted below can only come from the error path.
		seconds = -1;
		popup.show();
		// Error code 3 dismisses the popup by itself, hands on 0 seconds and shows its fixed toast
		// text.
		popup.onError(3);
		assertFalse(popup.isShowing());
		assertEquals(0, seconds);
		assertEquals("通话中不能录音", ShadowToast.getTextOfLatestToast());
	}
}
