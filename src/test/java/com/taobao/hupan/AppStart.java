/*
 * Boots the launcher screen, then follows up to three screens that the app starts on its own. Each
 * screen is built from the intent the previous one fired, idled for half a second, drawn to a PNG
 * and logged, and then next polls for the following intent. The API server is started first and
 * stopped in the finally block, whatever a screen throws.
 */
package com.taobao.hupan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.ApiServer;

/**
 * Starts the app as Android does, in Robolectric as its host: the manifest's launcher activity
 * under the manifest's Application, against the API stand-in server (which the JVM's proxy
 * setting also puts behind the two fixed outside hosts). It follows each screen the app opens by
 * itself, prints its name and saves a screenshot of it in target/start/. Not a test: the README
 * names the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		ApiServer.start(ApiServer.resourcePort());
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			File dir = new File("target/start");
			dir.mkdirs();
			// The loop stops when next returns null, meaning nothing was started within ten
			// seconds, or after the third screen. This keeps a screen that keeps starting others
			// from looping forever.
			for (int n = 1; intent != null && n <= 3; n++) {
				// The launch intent is explicit, and next only returns intents that have a
				// component, so getComponent is non-null on every pass.
				Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
				// Half a second of main-looper time lets work posted or briefly delayed in the
				// screen's startup run before the screenshot is taken.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				// Files are prefixed with the pass number, so they sort in the order the screens
				// appeared.
				File shot = new File(dir, n + "-" + screen.getSimpleName() + ".png");
				save(activity.getWindow().getDecorView(), shot);
				System.out.println("screen " + n + ": " + screen.getName() + " (screenshot " + shot.getPath() + ")");
				intent = next(app, activity);
			}
		} finally {
			ApiServer.stop();
		}
	}

	/** The next screen the app opens by itself within ten seconds, or null. */
	private static Intent next(Application app, Activity from) throws InterruptedException {
		// Polls for up to ten seconds of wall-clock time. Each pass advances the main looper by
		// 500 ms, so delayed posts fire without waiting for real, and the 50 ms sleep gives
		// background threads time to post their results.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			// The screen's own startActivity calls are checked first, then those made through the
			// application context, since either can open the next screen.
			Intent intent = shadowOf(from).getNextStartedActivity();
			if (intent == null) {
				intent = shadowOf(app).getNextStartedActivity();
			}
			// Intents without a component cannot be built as an activity here, so they are passed
			// over and polling goes on.
			if (intent != null && intent.getComponent() != null) {
				return intent;
			}
			Thread.sleep(50);
		}
		return null;
	}

	private static void save(View view, File file) throws Exception {
		// A view that was never measured reports a width of 0, and createBitmap throws on a zero
		// size, so a 480×800 fallback is used.
		int width = view.getWidth() > 0 ? view.getWidth() : 480;
		int height = view.getHeight() > 0 ? view.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect on the file.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
