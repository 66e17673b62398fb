/*
 * Publishes a voice clip and a video through ShareActivity to ApiServer, removes the cached copy
 * of each uploaded file, then checks that RecordPlayActivity downloads and plays the clip and that
 * VideoDownActivity downloads the video and hands it to a viewer. publish finds the server url by
 * polling the database for a topic whose media field has turned into an http url, which happens
 * only after the upload's answer is stored. setUp signs in through StartTest.signIn, and tearDown
 * stops the server and recycles DatabaseManager so that topics don't carry over into the next
 * test.
 */
package com.taobao.hupan.activity;

import static com.taobao.hupan.activity.ScreenTests.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.StartTest;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.Topic;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;
import unnamed.DiskCache;

/**
 * A shared voice clip and video, published through the compose screen to the API stand-in, then
 * fetched back on a device that has no copy: played after SoundFileDownloader (RecordPlayActivity)
 * and downloaded then opened (VideoDownActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaDownloadTest {

	/**
	 * The application, used for signing in and for its package manager.
	 */
	private HupanApplication app;

	@Before
	public void setUp() throws Exception {
		ApiServer.start(ApiServer.resourcePort());
		app = HupanApplication.getInstance();
		StartTest.signIn(app);
	}

	@After
	public void tearDown() {
		ApiServer.stop();
		DatabaseManager.getInstance().recycle();
	}

	/** Publishes a media topic from the compose screen; the server's url of its file, the cached copy removed. */
	private static String publish(Intent compose, Function<Topic, String> media) throws InterruptedException {
		// Only the publish button is pressed here; the upload and the stored topic come later, so
		// the loop below waits for them.
		Robolectric.buildActivity(ShareActivity.class, compose).setup().get().findViewById(com.taobao.hupan.R.id.share_publish_save).performClick();
		// A one-element array so that the lambda can write the url it finds.
		String[] url = new String[1];
		await(() -> {
			List<Topic> topics = DatabaseManager.getInstance().select(Topic.class, null, null);
			// select may answer null before any topic is stored, so the loop guards for it. The
			// last topic with an http url wins, and a value that isn't http, such as a local path
			// before upload, never clears a url already found.
			for (int i = 0; topics != null && i < topics.size(); i++) {
				String u = media.apply(topics.get(i));
				url[0] = u != null && u.startsWith("http") ? u : url[0];
			}
			return url[0] != null;
		});
		// Deletes the file at the cache path for this url, so that the screens under test must
		// fetch it from the server.
		new File(DiskCache.resolveUrlPath(url[0])).delete(); // as on another device
		return url[0];
	}

	@Test
	public void aSharedVoiceClipIsDownloadedThenPlayed() throws Exception {
		File clip = File.createTempFile("clip", ".amr");
		// Arbitrary bytes written as the clip; the download is compared with them byte for byte.
		byte[] bytes = { 35, 33, 65, 77, 82, 10, 1, 2 };
		Files.write(clip.toPath(), bytes);
		// Type 4, with soundUrl and soundLength, publishes a voice topic; Topic::getSoundUrl picks
		// out its url.
		String url = publish(new Intent().putExtra("type", 4).putExtra("soundUrl", clip.getPath()).putExtra("soundLength", 2), Topic::getSoundUrl);

		// Every source the shadow player opens reports a duration of 2000 ms, so playback ends
		// within the three seconds idled below.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		RecordPlayActivity play = Robolectric.buildActivity(RecordPlayActivity.class,
				new Intent().putExtra("url", url).putExtra("length", 2)).setup().get();
		// Waits for mDownJson to turn null before reading the downloaded file from the cache path.
		await(() -> play.mDownJson == null);
		assertArrayEquals(bytes, Files.readAllBytes(new File(DiskCache.resolveUrlPath(url)).toPath()));
		// Three seconds of looper time, longer than the 2000 ms the player reports.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(play.isFinishing()); // played to its end
		// No toast was shown while downloading or playing.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSharedVideoIsDownloadedThenOpened() throws Exception {
		File video = File.createTempFile("video", ".mp4");
		byte[] bytes = new byte[20000];
		// One byte is set so that the check can't pass on a file of zeros alone.
		bytes[7] = 42;
		Files.write(video.toPath(), bytes);
		String url = publish(new Intent().putExtra("type", 5).putExtra("image_path", video.getPath())
				.putExtra("videoLength", 3).putExtra("video_not_save", true), Topic::getVideoUrl);

		// A viewer activity with a filter for VIEW on file video data, so that the intent
		// VideoDownActivity starts resolves to an activity.
		ComponentName player = new ComponentName("com.example.player", "com.example.player.PlayActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("file");
		filter.addDataType("video/*");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, filter);
		VideoDownActivity down = Robolectric.buildActivity(VideoDownActivity.class, new Intent().putExtra("url", url)).setup().get();
		// The screen finishes after it starts the viewer.
		await(down::isFinishing);

		Intent open = shadowOf(down).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertArrayEquals(bytes, Files.readAllBytes(new File(open.getData().getPath()).toPath()));
		// kept where the timeline and the details look before downloading it again
		assertEquals(new File(DiskCache.resolveUrlPath(url)), new File(open.getData().getPath()));
		// The progress bar ends at 100 once the whole file is down.
		assertEquals(100, down.mProgress.getProgress());
	}
}
