/*
 * Drives three picture screens under Robolectric with native graphics, so bitmaps hold real pixels
 * that can be read back. Pictures come either from a file written into the cache dir or from
 * bitmaps put into ImageViewEx.mCache under the sized url keys the screens request, with the
 * _620x10000 and _430x430 suffixes, so no download is needed. A save goes through MediaStandIn,
 * registered under the media store authority, and the bytes land in a stream registered at the uri
 * its insert returns. idle and press advance the main looper by hand, so that posted work and
 * touch timing run before each assertion.
 */
package com.taobao.hupan.activity;

import static com.taobao.hupan.activity.ScreenTests.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obrilia.android.image.ImageUtil;
import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.R;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.touchimage.ImageDetailActivity;
import com.taobao.hupan.touchimage.TouchImageViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

/** Filtering a picture (ImageFilterActivity), paging through pictures full screen (ImageDetailActivity), one zoomable picture (TouchImageViewActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageScreensTest {

	/** The device's media store, as far as saving a picture goes (its file: a registered stream). */
	public static class MediaStandIn extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Answers the given uri with "1" appended; mediaStore registers its stream at
		 * EXTERNAL_CONTENT_URI/1, so bytes are captured only when the app inserts at that uri.
		 */
		public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "1"); }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return "image/jpeg"; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Sleeps in 10 ms steps and drains the main looper after each one, so work done off the main
	 * thread can post its results; 500 gives 50 rounds, and anything under 10 does nothing.
	 */
	static void idle(int ms) throws InterruptedException {
		for (int i = 0; i < ms / 10; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void aFilteredPictureGoesToTheShareScreen() throws Exception {
		HupanApplication app = HupanApplication.getInstance();
		// Signs in as user 7 with token "t" and no name.
		signIn(7, "t", null);
		Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// A red-dominant picture: red 200 against blue 40, a gap of 160 that the check below
		// expects the filter to close.
		red.eraseColor(Color.rgb(200, 40, 40));
		String path = new File(app.getCacheDir(), "photo.jpg").getPath();
		ImageUtil.writeBitmap(path, red);

		ImageFilterActivity activity = Robolectric.buildActivity(ImageFilterActivity.class, new Intent()
				.putExtra("image_path", path).putExtra("type", 2).putExtra("crowd_type", 1)).setup().get();
		View inkwell = activity.findViewById(R.id.image_effect10_layout);
		inkwell.performClick();
		idle(500);
		// The selection frame is moved into the chosen effect's layout, which shows that the
		// effect was applied.
		assertSame(inkwell, activity.findViewById(R.id.image_frame).getParent());
		activity.findViewById(R.id.ok_btn).performClick();

		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertArrayEquals(new String[] { path }, share.getStringArrayExtra("image_paths"));
		assertEquals(2, share.getIntExtra("type", 0));
		assertEquals(1, share.getIntExtra("crowd_type", 0));
		// Reads the centre pixel (20, 15) of the rewritten file; red and blue within 8 of each
		// other means the filter replaced the original colours in place.
		int pixel = ImageUtil.decodeFile(path).getPixel(20, 15);
		assertTrue(Math.abs(Color.red(pixel) - Color.blue(pixel)) < 8);
	}

	static ByteArrayOutputStream mediaStore() {
		// Must run before the screen saves; the returned stream collects whatever the save writes.
		Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(
				Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), saved);
		return saved;
	}

	static void press(View view, long ms) {
		long now = SystemClock.uptimeMillis();
		// Touches down at (10, 10) and advances the looper by ms before lifting, so a 1000 ms
		// press runs long-press timers and a 50 ms press counts as a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + ms, MotionEvent.ACTION_UP, 10, 10, 0));
		// An extra second lets the delayed tap handling run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Whether the screen sent the media-mounted broadcast, which Android 4.4 and later refuse to apps, so the save crashes. */
	private static boolean mediaMountedSent(Activity activity) {
		return shadowOf(activity).getBroadcastIntents().stream()
				.anyMatch(intent -> Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction()));
	}

	@Test
	public void picturesArePagedTheHeaderTogglesOnATapAndOneIsSaved() throws Exception {
		ByteArrayOutputStream saved = mediaStore();
		String[] urls = new String[3];
		for (int i = 0; i < 3; i++) {
			urls[i] = "http://127.0.0.1/pic" + i + ".jpg";
			Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
			// The same bitmap is cached under both sized keys, so either size the screen asks for
			// is found.
			ImageViewEx.mCache.put("http://127.0.0.1/pic" + i + "_620x10000.jpg", bitmap);
			ImageViewEx.mCache.put("http://127.0.0.1/pic" + i + "_430x430.jpg", bitmap);
		}
		ImageDetailActivity activity = Robolectric.buildActivity(ImageDetailActivity.class,
				new Intent().putExtra("urls", urls).putExtra("position", 1)).setup().get();
		idle(200);
		TextView page = (TextView) activity.findViewById(R.id.image_page_txt);
		assertEquals("2/3", page.getText().toString());
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
		idle(200);
		assertEquals("3/3", page.getText().toString());

		// A short press on the current page's image hides the header.
		press(activity.mMapFragment.get(2).getImageView(), 50);
		assertEquals(View.GONE, activity.findViewById(R.id.image_detail_head).getVisibility());

		activity.findViewById(R.id.image_save_btn).performClick();
		assertEquals(activity.getString(R.string.image_save_success), ShadowToast.getTextOfLatestToast());
		assertTrue(saved.size() > 0);
		assertFalse(mediaMountedSent(activity));
	}

	@Test
	public void aLongPressSavesTheZoomablePictureAndATapClosesIt() throws Exception {
		ByteArrayOutputStream saved = mediaStore();
		ImageViewEx.mCache.put("http://127.0.0.1/one_620x10000.jpg", Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888));
		ImageViewEx.mCache.put("http://127.0.0.1/one_430x430.jpg", Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888));
		TouchImageViewActivity activity = Robolectric.buildActivity(TouchImageViewActivity.class,
				new Intent().putExtra("url", "http://127.0.0.1/one.jpg")).setup().get();
		View image = activity.findViewById(R.id.image_detail_view);
		// A long press opens a dialog whose positive button saves the picture.
		press(image, 1000);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.image_save_success), ShadowToast.getTextOfLatestToast());
		assertTrue(saved.size() > 0);
		assertFalse(mediaMountedSent(activity));

		// A short tap then closes the screen.
		press(image, 50);
		assertTrue(activity.isFinishing());
	}
}
