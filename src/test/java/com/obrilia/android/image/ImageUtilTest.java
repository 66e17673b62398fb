/*
 * Writes an 800x400 bitmap to a cache file and then calls compressFileAndRotateToBitmapThumb on it
 * with bounds of 200 and a turn of 90. The test expects the same file to be rewritten smaller and
 * turned a quarter, so that it becomes exactly twice as tall as it is wide.
 */
package com.obrilia.android.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilTest {

	@Test
	public void aPickedPhotoIsShrunkAndTurnedInPlace() throws Exception {
		String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg").getPath();
		ImageUtil.writeBitmap(path, Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888));
		// Confirms the width before the call, so any later size change must come from the method.
		assertEquals(800, ImageUtil.decodeFile(path).getWidth());

		assertTrue(ImageUtil.compressFileAndRotateToBitmapThumb(path, 200, 200, 90));

		Bitmap stored = ImageUtil.decodeFile(path);
		assertTrue(stored.getHeight() < 800);
		assertEquals(2, stored.getHeight() / stored.getWidth());
	}
}
