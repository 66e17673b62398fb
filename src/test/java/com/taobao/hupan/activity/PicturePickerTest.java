/*
 * The picture picker is tested against a media-store provider backed by an in-memory SQLite table
 * of images. picture() writes a small file and a row for each image, grouped by bucket. The album
 * menu lists the buckets, and a tap opens the grid of one bucket. Completing the grid passes
 * copies of the chosen files on to the intent given in the extras.
 */
package com.taobao.hupan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilia.android.core.ApplicationHelper;
import com.taobao.hupan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** Picking pictures: the album menu, then the grid of one album, then the compressed copies handed on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PicturePickerTest {

	/** The device's media store: one table of images, queried as the platform's provider does (WHERE (selection)). */
	public static class MediaStandIn extends ContentProvider {
		/**
		 * Static so that picture() reaches the database that onCreate made. The provider has to be
		 * set up before any picture() call.
		 */
		static SQLiteDatabase db;

		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, bucket_id INTEGER, datetaken INTEGER)");
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// The selection, its args and the order are passed straight into SQL, so the screens'
			// queries run unchanged.
			return db.rawQuery("SELECT " + TextUtils.join(",", p) + " FROM images WHERE (" + s + ")"
					+ (o == null ? "" : " ORDER BY " + o), a);
		}

		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	static void picture(long id, String dir, long bucket) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), dir + "/p" + id + ".jpg");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		// datetaken is set to the id, so ordering by date follows the order of the ids; the bucket
		// groups the pictures into albums.
		MediaStandIn.db.execSQL("INSERT INTO images VALUES (?, ?, 'image/jpeg', ?, ?)",
				new Object[] { id, f.getPath(), bucket, id });
	}

	/**
	 * Sleeps in 10 ms steps and idles the main looper after each one, so results posted from
	 * background work run. For example, settle(500) is 50 rounds.
	 */
	static void settle(int ms) throws InterruptedException {
		for (int i = 0; i < ms / 10; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void anAlbumIsChosenAndTwoOfItsPicturesAreHandedOn() throws Exception {
		ApplicationHelper.initEnv(RuntimeEnvironment.getApplication());
		Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
		picture(1, "Screenshots", 20);
		picture(2, "Camera", 10);
		picture(3, "Camera", 10);
		picture(4, "Camera", 10);
		Intent share = new Intent().setClassName("com.taobao.hupan", "Share");
		Intent filter = new Intent().setClassName("com.taobao.hupan", "Filter");
		Intent start = new Intent().putExtra("extraIntent", share).putExtra("extraIntent_1", filter);

		MutiImageMenu menu = Robolectric.buildActivity(MutiImageMenu.class, start).setup().get();
		ListView albums = (ListView) menu.findViewById(R.id.multi_picture_select_listview);
		// Two albums: bucket 20 with one picture and bucket 10 with three.
		assertEquals(2, albums.getAdapter().getCount());
		// Laying the list out creates its child views, so getChildAt(0) is not null.
		albums.layout(0, 0, 480, 800);
		TextView name = (TextView) albums.getAdapter().getView(0, null, albums).findViewById(R.id.menu_item_name);
		assertEquals("Camera", name.getText().toString());
		albums.performItemClick(albums.getChildAt(0), 0, albums.getAdapter().getItemId(0));
		Intent picker = shadowOf(menu).getNextStartedActivity();
		assertEquals(MultiPictureSelectActivity.class.getName(), picker.getComponent().getClassName());
		// The bucket id travels inside the nested extraIntent, not on the picker intent itself.
		assertEquals(10L, ((Intent) picker.getParcelableExtra("extraIntent")).getLongExtra("BUCKET_ID", 0));

		ActivityController<MultiPictureSelectActivity> opened = Robolectric.buildActivity(MultiPictureSelectActivity.class, picker).setup();
		MultiPictureSelectActivity grid = opened.get();
		settle(500);
		GridView pictures = (GridView) grid.findViewById(R.id.albums);
		assertEquals(3, pictures.getAdapter().getCount());
		pictures.performItemClick(null, 0, 0);
		pictures.performItemClick(null, 1, 1);
		// Two chosen plus 18 left gives a limit of 20.
		assertEquals("已选2张，还可以选18张", grid.mTextView.getText().toString());
		// the grid rebuilt on coming back keeps both picks: a tap on one takes it off
		opened.pause().resume();
		settle(100);
		pictures.performItemClick(null, 0, 0);
		assertEquals("已选1张，还可以选19张", grid.mTextView.getText().toString());
		pictures.performItemClick(null, 0, 0);
		// a third pick whose file is gone by the time of copying is left out
		pictures.performItemClick(null, 2, 2);
		// After picks 1 and 0 and then 2, index 2 of the list is the third pick's path. That file
		// is deleted before copying.
		new File(grid.mSelectImagePath.get(2)).delete();
		grid.findViewById(R.id.multi_picture_complete_btn).performClick();
		settle(500);
		Intent handedOn = shadowOf(grid).getNextStartedActivity();
		assertEquals("Share", handedOn.getComponent().getClassName());
		String[] paths = handedOn.getStringArrayExtra("image_paths");
		// Only the two files that still exist are copied and handed on.
		assertEquals(2, paths.length);
		assertTrue(new File(paths[0]).exists() && new File(paths[1]).exists());
	}
}
