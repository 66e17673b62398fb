/*
 * Drives ImageViewEx against a local HttpServer that serves one 20x10 PNG for any path and a 404
 * for paths starting with /missing, counting every request in hits. The tests cover loading
 * through the disk and memory caches and sharing one cached bitmap between views. They also cover
 * recycling on stop and reloading on restart, and releasing a row's old bitmap when it switches
 * URL. The rest cover sizing a list row from the loaded image, showing the fail image on error,
 * and the uncached loader, which fetches on every call.
 */
package com.obrilia.android.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obrilia.android.core.ApplicationHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.DiskCache;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewExTest {
	private HttpServer server;
	/**
	 * Counts every request, 404s included, so a test can tell a cache hit from a fetch.
	 */
	private final AtomicInteger hits = new AtomicInteger();
	private String base;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ApplicationHelper.initEnv(app);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] body = png.toByteArray();
		// Port 0 lets the system choose a free port, and base is built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			hits.incrementAndGet();
			boolean missing = exchange.getRequestURI().getPath().startsWith("/missing");
			// For a 404, a length of -1 tells HttpServer the response has no body.
			exchange.sendResponseHeaders(missing ? 404 : 200, missing ? -1 : body.length);
			if (!missing) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Waits until the view drops its mAsyncTask, for up to 500 rounds of 10 ms, idling the main
	 * looper so the task's result is delivered. It returns quietly on timeout and leaves the
	 * failure to the asserts that follow.
	 */
	private static void waitLoaded(ImageViewEx view) throws InterruptedException {
		for (int i = 0; i < 500 && view.mAsyncTask != null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static Bitmap shown(ImageViewEx view) {
		// Casts without a check, so a drawable other than a BitmapDrawable throws here.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void loadsByUrlThroughDiskAndMemoryCache() throws Exception {
		String url = base + "a.png";
		ImageViewEx view = new ImageViewEx(app);
		view.loadImage(url);
		waitLoaded(view);

		assertEquals(20, shown(view).getWidth());
		assertEquals(url, view.getTag());
		// The fetched file must exist at the path DiskCache derives from the URL.
		assertTrue(new File(DiskCache.resolveUrlPath(url)).exists());

		// another view gets the same bitmap from memory, without a request
		ImageViewEx other = new ImageViewEx(app);
		other.loadImage(url);
		// assertSame, not equality: the second view must get the very bitmap held in memory, with
		// no task started and still only one request.
		assertSame(shown(view), shown(other));
		assertNull(other.mAsyncTask);
		assertEquals(1, hits.get());

		// recycled on stop, shown again on restart
		view.recycleFromActivityStop();
		assertEquals(ImageViewEx.EImageType.EImageType_REUSEURL, view.mImgType);
		view.reloadImageAfterActivityRestart();
		assertEquals(ImageViewEx.EImageType.EImageType_URL, view.mImgType);
		// Still one request after the reload, so the restart was served without the server.
		assertEquals(1, hits.get());
	}

	@Test
	public void aRowShowingAnotherUrlReleasesThePreviousImage() throws Exception {
		String url = base + "old.png";
		ImageViewEx row = new ImageViewEx(app);
		row.loadImage(url);
		waitLoaded(row);
		Bitmap old = shown(row);

		// the recycled row shows its placeholder while the next url loads
		row.loadImage(base + "missing-next.png", Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888));
		waitLoaded(row);
		// Half of Integer.MAX_VALUE is more than the cache can hold, so every released bitmap is
		// recycled; the old one being recycled shows that nothing still held it.
		ImageViewEx.mCache.removeOutValues(Integer.MAX_VALUE / 2);
		assertTrue(old.isRecycled());
	}

	@Test
	public void aListImageOfUnknownSizeSizesItsRowWhenLoaded() throws Exception {
		FrameLayout row = new FrameLayout(app);
		row.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
		ImageViewEx view = new ImageViewEx(app);
		row.addView(view);
		// With the two zero arguments and 200, the 20x10 image must set its row to 200 wide and
		// 100 high, the image's own 2:1 ratio, while the bitmap itself stays 20 wide.
		view.loadListImage(base + "list.png", row, 0, 0, 200, null, null, null);
		waitLoaded(view);
		assertEquals(200, row.getLayoutParams().width);
		assertEquals(100, row.getLayoutParams().height);
		assertEquals(20, shown(view).getWidth());
	}

	@Test
	public void aFailedLoadShowsTheFailImageAndNoCacheLoadsFetchEveryTime() throws Exception {
		Bitmap fail = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
		ImageViewEx view = new ImageViewEx(app);
		// The 404 must leave the given fail bitmap on screen.
		view.loadImage(base + "missing.png", fail, 100, 100);
		waitLoaded(view);
		assertSame(fail, shown(view));

		ImageViewEx captcha = new ImageViewEx(app);
		captcha.loadImageNoCache(base + "code");
		waitLoaded(captcha);
		captcha.loadImageNoCache(base + "code");
		waitLoaded(captcha);
		assertEquals(10, shown(captcha).getHeight());
		// Three requests: the 404 above and one for each load of the code URL, so the second
		// uncached load did not reuse the first.
		assertEquals(3, hits.get());
	}
}
