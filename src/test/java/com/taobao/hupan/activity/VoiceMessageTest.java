/*
 * Drives RecordActivity and RecordPlayActivity under Robolectric and checks what the user would
 * see. Each test builds a fresh activity and clicks the microphone button to start and stop
 * recording. It then checks the timer text, the Intent sent to ShareActivity, toasts, the leave
 * dialog and the recorder's state. The recording tests move two clocks past one second before
 * stopping: the real clock by sleeping and the main looper by idling. Playback is checked with a
 * shadow media player whose clip length comes from a test-set provider.
 */
package com.taobao.hupan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obrilia.android.core.ApplicationHelper;
import com.taobao.hupan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Recording a voice message (RecordActivity) and playing one back (RecordPlayActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoiceMessageTest {

	@Before
	public void setUp() {
		// The environment is initialised before each test, and each test then builds its own
		// activity, so no recorder or timer state carries over.
		ApplicationHelper.initEnv(RuntimeEnvironment.getApplication());
	}

	@Test
	public void aRecordingGoesToTheShareScreenWithItsLength() throws Exception {
		RecordActivity activity = Robolectric.buildActivity(RecordActivity.class,
				new Intent().putExtra("crowd_type", 2)).setup().get();
		activity.findViewById(R.id.btn_microphone_bg).performClick();
		// Both clocks are moved on: the sleep advances real time and idleFor runs the main-looper
		// callbacks due in that second. Whichever one the timer reads therefore shows just over
		// one second.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("0:01", ((TextView) activity.findViewById(R.id.microphone_time_middle)).getText().toString());

		// The second click on the same button stops the recording. Because it ran at least a
		// second, the activity starts ShareActivity and finishes itself.
		activity.findViewById(R.id.btn_microphone_bg).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// The share Intent carries type 4 and the crowd_type copied from the launching Intent (2).
		// soundLength is in whole seconds, so about 1.1 s of recording gives 1.
		assertEquals(4, share.getIntExtra("type", 0));
		assertEquals(2, share.getIntExtra("crowd_type", 0));
		assertEquals(1, share.getIntExtra("soundLength", 0));
		assertTrue(share.getStringExtra("soundUrl").endsWith(".amr"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aRecordingStoppedWithinASecondIsTooShortAndStops() {
		RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
		activity.findViewById(R.id.btn_microphone_bg).performClick();
		// Stopping at once, with no time passed, gives the record_short toast, turns the timer
		// flag off and leaves the recorder in state 0.
		activity.findViewById(R.id.btn_microphone_bg).performClick();
		assertEquals(activity.getString(R.string.record_short), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.mIsUpdateTime);
		assertEquals(0, activity.mRecorder.getState());
	}

	@Test
	public void leavingAStartedRecordingAsksAndDiscardsIt() {
		RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
		// Before any recording starts, back finishes the screen straight away with no dialog.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
		activity.findViewById(R.id.btn_microphone_bg).performClick();
		activity.onBackPressed();
		// While a recording runs, back shows an AlertDialog instead of finishing. Its positive
		// button confirms leaving, and idle runs the work that click posts. After that the
		// activity is finishing, the timer flag is off and the recorder has no output file.
		assertFalse(activity.isFinishing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertFalse(activity.mIsUpdateTime);
		assertEquals(null, activity.mRecorder.getOutputFile());
	}

	@Test
	public void aStoredClipPlaysToItsEndThenTheScreenCloses() throws Exception {
		File clip = File.createTempFile("clip", ".amr");
		// The three bytes only make the file exist with some content; the shadow player takes the
		// clip length from the provider set below.
		Files.write(clip.toPath(), new byte[] { 1, 2, 3 });
		// Every source is given a 2000 ms duration, so playback reaches its end inside the 3 s
		// that idleFor advances.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		RecordPlayActivity activity = Robolectric.buildActivity(RecordPlayActivity.class,
				new Intent().putExtra("url", clip.getPath()).putExtra("length", 2)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(activity.isFinishing());
		// No toast is shown when playback simply runs to its end.
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
