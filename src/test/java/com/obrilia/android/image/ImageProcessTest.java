/*
 * Runs every ImageProcess filter, with native graphics, on a small solid bitmap and checks that
 * each one rewrites the bitmap in place. It then pins down a few exact results: Inkwell gives
 * equal channels, OldPhoto leaves red above green above blue, Vignette keeps the centre and halves
 * the corner, and Sketch turns flat areas white while keeping pixels beside a dark line dark.
 */
package com.obrilia.android.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageProcessTest {

	private static Bitmap filled(int color) {
		// 21x21 makes (10,10) the exact centre, used for the odd pixel and as the vignette centre.
		Bitmap bmp = Bitmap.createBitmap(21, 21, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		return bmp;
	}

	@Test
	public void everyFilterChangesTheBitmapInPlace() {
		int color = Color.rgb(100, 150, 200);
		// Codes 1 to 12 each select one filter in the switch, so every filter runs on its own
		// fresh bitmap.
		for (int code = 1; code <= 12; code++) {
			Bitmap bmp = filled(color);
			bmp.setPixel(10, 10, Color.rgb(20, 40, 60));
			switch (code) {
			case 1: ImageProcess.Earlybird(bmp); break;
			case 2: ImageProcess.Portrait(bmp); break;
			case 3: ImageProcess.InFection(bmp); break;
			case 4: ImageProcess.Kelvin(bmp); break;
			case 5: ImageProcess.OldPhoto(bmp); break;
			case 6: ImageProcess.Sutro(bmp); break;
			case 7: ImageProcess.XPro2(bmp); break;
			case 8: ImageProcess.Toaster(bmp); break;
			case 9: ImageProcess.Elegance(bmp); break;
			case 10: ImageProcess.Inkwell(bmp); break;
			case 11: ImageProcess.Vignette(bmp, 10, 10, 50); break;
			case 12: ImageProcess.Sketch(bmp); break;
			}
			// Only corner pixel (0,0) is compared, so a filter passes as long as it changes that
			// pixel from the fill colour.
			assertNotEquals("filter " + code, color, bmp.getPixel(0, 0));
		}
	}

	@Test
	public void knownPixels() {
		Bitmap gray = filled(Color.rgb(200, 0, 0));
		ImageProcess.Inkwell(gray);
		int c = gray.getPixel(3, 3);
		// Pure red input must come out with all three channels equal.
		assertTrue(Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));

		Bitmap sepia = filled(Color.rgb(100, 100, 100));
		ImageProcess.OldPhoto(sepia);
		c = sepia.getPixel(3, 3);
		assertTrue(Color.red(c) > Color.green(c) && Color.green(c) > Color.blue(c));

		Bitmap vignette = filled(Color.rgb(200, 200, 200));
		ImageProcess.Vignette(vignette, 10, 10, 50);
		// With the centre at (10,10), the middle keeps red 200, while the corner, about 14 pixels
		// away, must drop to exactly 100.
		assertEquals(200, Color.red(vignette.getPixel(10, 10)));
		assertEquals(100, Color.red(vignette.getPixel(0, 0)));

		Bitmap sketch = filled(Color.rgb(90, 90, 90));
		// A black column at x=10 is the only edge. (3,3) lies in flat gray and must turn white,
		// while (9,5), beside the line, must stay below red 100.
		for (int y = 0; y < 21; y++) {
			sketch.setPixel(10, y, Color.BLACK);
		}
		ImageProcess.Sketch(sketch);
		assertEquals(Color.WHITE, sketch.getPixel(3, 3));
		assertTrue(Color.red(sketch.getPixel(9, 5)) < 100);
	}
}
