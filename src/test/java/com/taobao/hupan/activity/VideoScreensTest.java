/*
 * Tests the video screens under Robolectric with a plain Application, which setUp hands to
 * ApplicationHelper before any screen is built. The capture tests first fake camera hardware
 * through shadows with backCamera. They then advance time by idling the main looper, so the
 * recording timer and the stop click run at once. The encode test sleeps and idles in turns until
 * the screen starts the share activity. It then checks the progress bar, the extras and the output
 * file.
 */
package com.taobao.hupan.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Looper;
import android.widget.TextView;

import com.obrilia.android.core.ApplicationHelper;
import com.taobao.hupan.R;
import com.taobao.video.Avprocess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Recording a video (VideoCaptureActivity) and encoding a picked one (VideoEncodeActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoScreensTest {

	@Before
	public void setUp() {
		ApplicationHelper.initEnv(RuntimeEnvironment.getApplication());
	}

	/** A device with one back camera that records 480p. */
	private static void backCamera() {
		// The camera feature, camera 0 facing back with orientation 90, and a 480p profile of
		// 720x480 at 30 fps are all registered on shadows before the screen opens the camera.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		info.orientation = 90;
		ShadowCamera.addCameraInfo(0, info);
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
				ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 720, 480, 3, 96000, 44100, 1));
	}

	@Test
	public void aCaptureOfThreeSecondsGoesToTheShareScreen() {
		backCamera();
		VideoCaptureActivity activity = Robolectric.buildActivity(VideoCaptureActivity.class,
				new Intent().putExtra("crowd_type", 1)).setup().get();
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.camcorder_shutter).performClick();
		// Idling 3100 ms lets the recording timer pass three full seconds, so the label reads
		// 00:03.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertEquals("00:03", ((TextView) activity.findViewById(R.id.video_time)).getText().toString());
		activity.findViewById(R.id.camcorder_shutter).performClick();

		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// Type 5 marks a video share; videoLength carries the 3 seconds counted, and crowd_type is
		// passed on unchanged.
		assertEquals(5, share.getIntExtra("type", 0));
		assertEquals(3, share.getIntExtra("videoLength", 0));
		assertEquals(1, share.getIntExtra("crowd_type", 0));
		assertTrue(share.getStringExtra("image_path").endsWith(".mp4"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void leavingTheCaptureScreenLetsGoOfTheCameraAndComingBackTakesItAgain() {
		backCamera();
		ActivityController<VideoCaptureActivity> controller = Robolectric.buildActivity(VideoCaptureActivity.class).setup();
		// The camera is read by field name, so renaming mCamera breaks this test.
		Camera camera = ReflectionHelpers.getField(controller.get(), "mCamera");
		controller.pause();
		// Pausing has to release the camera.
		assertTrue(shadowOf(camera).isReleased());
		controller.resume();
		assertFalse(controller.get().isFinishing());
		// Resuming opens a new camera object rather than reusing the released one.
		assertNotSame(camera, ReflectionHelpers.getField(controller.get(), "mCamera"));
	}

	@Test
	public void aPickedVideoIsEncodedWithProgressThenShared() throws Exception {
		File in = File.createTempFile("picked", ".mp4"), out = File.createTempFile("encoded", ".mp4");
		// 10000 zero bytes serve as input; the output is later compared byte for byte with it.
		Files.write(in.toPath(), new byte[10000]);
		VideoEncodeActivity activity = Robolectric.buildActivity(VideoEncodeActivity.class, new Intent()
				.putExtra("crowd_type", 1).putExtra("video_input_path", in.getPath())
				.putExtra("video_output_path", out.getPath())).setup().get();
		Intent share = null;
		// Polls for at most 500 × 10 ms, about 5 seconds. Sleeping lets the encoding advance, and
		// idling delivers the screen's posted updates.
		for (int i = 0; i < 500 && share == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			share = shadowOf(activity).getNextStartedActivity();
		}
		// The progress bar ends full, at its maximum of 3.
		assertEquals(3, activity.mProgress.getMax());
		assertEquals(3, activity.mProgress.getProgress());
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(out.getPath(), share.getStringExtra("image_path"));
		assertEquals(5, share.getIntExtra("type", 0));
		// video_not_save is set for a picked video, unlike a recorded one.
		assertTrue(share.getBooleanExtra("video_not_save", false));
		assertArrayEquals(Files.readAllBytes(in.toPath()), Files.readAllBytes(out.toPath()));
		assertTrue(activity.isFinishing());
		// The encoder's busy flag is cleared once encoding is done.
		assertFalse(Avprocess.sIsBusying);
	}
}
