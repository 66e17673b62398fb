/*
 * Runs the Avprocess singleton end to end on small generated MP4 files. A listener is registered,
 * av_probe starts an asynchronous probe, and av_transcode is called only after onProbed reports
 * success; progress and the final result arrive through the listener. Avprocess.sIsBusying is
 * shared static state: the tests check that a transcode is refused while a probe runs and that the
 * flag is clear afterwards.
 */
package com.taobao.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Probing and transcoding through the native library (its stand-in stubs/native/avprocess.c). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AvprocessTest {

	static class Listener extends Avprocess.IVideoTrancode {
		Boolean probed, cuted, transcoded;
		String path;
		int duration;
		final List<Integer> progress = new ArrayList<Integer>();

		public void onProbed(boolean result, boolean cuted) { probed = result; this.cuted = cuted; }
		/**
		 * Progress is kept as an integer percentage, so cur 3 of max 4 records 75.
		 */
		public void onTranscodeProccess(int cur, int max) { progress.add(cur * 100 / max); }
		public void onTranscoded(boolean result, String path, int duration, int ratio) {
			transcoded = result; this.path = path; this.duration = duration;
		}
	}

	/** An MP4 file of about 20 KB whose movie header gives the duration in seconds. */
	static File video(int seconds) throws Exception {
		// An mvhd box sits at offset 10000 in an otherwise zero 20000 byte file: size 108, type,
		// version and flags, two zero times, timescale 600 and duration seconds times 600. So 12
		// seconds writes 7200, which reads back as 12.
		ByteBuffer b = ByteBuffer.allocate(20000);
		b.position(10000);
		b.putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(600).putInt(seconds * 600);
		File f = File.createTempFile("clip", ".mp4");
		Files.write(f.toPath(), b.array());
		return f;
	}

	static void waitFor(Listener l, boolean transcode) throws InterruptedException {
		// Polls at most 500 times with 10 ms sleeps, about 5 s, idling the main looper each pass
		// so callbacks posted there can run and set the awaited field.
		for (int i = 0; i < 500 && (transcode ? l.transcoded : l.probed) == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	Listener run(File in, File out) throws Exception {
		Avprocess av = Avprocess.getInstance(RuntimeEnvironment.getApplication());
		Listener l = new Listener();
		av.setIVideoTrancode(l);
		assertEquals(".mp4", av.av_checkExtension(in.getPath()));
		assertTrue(av.av_probe(out.getPath()));
		// A transcode requested while the probe is still running is refused.
		assertFalse(av.av_transcode(out.getPath()));
		waitFor(l, false);
		assertFalse(Avprocess.sIsBusying);
		if (l.probed) {
			assertTrue(av.av_transcode(out.getPath()));
			waitFor(l, true);
		}
		return l;
	}

	@Test
	public void encodesTheInputIntoTheOutputWithProgress() throws Exception {
		assertTrue(Avprocess.loadLibs());
		File in = video(12), out = File.createTempFile("out", ".mp4");
		Listener l = run(in, out);
		assertTrue(l.probed);
		assertFalse(l.cuted);
		assertTrue(l.transcoded);
		assertEquals(out.getPath(), l.path);
		assertEquals(12, l.duration);
		assertArrayEquals(Files.readAllBytes(in.toPath()), Files.readAllBytes(out.toPath()));
		assertEquals(5, l.progress.size());
		assertEquals(100, (int) l.progress.get(4));
		assertFalse(Avprocess.sIsBusying);
	}

	@Test
	public void aLongVideoIsCutToThirtySecondsAndAMissingOneFailsTheProbe() throws Exception {
		// A 45 second clip is reported as cut, and the transcode then reports a duration of 30
		// seconds.
		Listener l = run(video(45), File.createTempFile("out", ".mp4"));
		assertTrue(l.cuted);
		assertEquals(30, l.duration);

		// With a missing input the probe is expected to fail, so run never calls av_transcode and
		// transcoded stays null.
		l = run(new File("/nonexistent/clip.mp4"), File.createTempFile("out", ".mp4"));
		assertFalse(l.probed);
		assertEquals(null, l.transcoded);
	}
}
