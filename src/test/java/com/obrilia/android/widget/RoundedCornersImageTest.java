/*
 * Draws a RoundedCornersImage that holds a solid red 40×40 bitmap onto a second 40×40 bitmap, then
 * reads chosen pixels, so each test only picks the attributes the view is built with. Native
 * graphics mode is what makes the canvas paint real pixels that getPixel can read back.
 */
package com.obrilia.android.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.taobao.hupan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundedCornersImageTest {

	/**
	 * The view is laid out at exactly the bitmap's size, so its shape fits the whole 40×40 image
	 * and pixels such as (0,0) and (39,0) fall where a corner is cut.
	 */
	private static Bitmap drawn(RoundedCornersImage image) {
		Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		image.setImageBitmap(red);
		image.layout(0, 0, 40, 40);
		Bitmap out = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		image.draw(new Canvas(out));
		return out;
	}

	@Test
	public void topCornersOnlyFromTheLayoutAttributes() {
		// A radius of 10px with cornerDirection 1100 is expected to cut only the two top corners:
		// (0,0) and (39,0) come out transparent, while the bottom-left (0,39) and the centre keep
		// their red.
		RoundedCornersImage image = new RoundedCornersImage(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().addAttribute(R.attr.cornerRadius, "10px")
						.addAttribute(R.attr.cornerDirection, "1100").build());
		Bitmap out = drawn(image);
		assertEquals(Color.TRANSPARENT, out.getPixel(0, 0));
		assertEquals(Color.TRANSPARENT, out.getPixel(39, 0));
		assertEquals(Color.RED, out.getPixel(0, 39));
		assertEquals(Color.RED, out.getPixel(20, 20));
	}

	@Test
	public void noRadiusMakesAnOval() {
		// With no attributes the image is expected to be clipped to an oval inscribed in 40×40
		// with centre (20,20) and radius 20. The corner (0,39) lies outside it, and (3,20) is 17
		// from the centre, so it lies inside.
		RoundedCornersImage image = new RoundedCornersImage(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().build());
		Bitmap out = drawn(image);
		assertEquals(Color.TRANSPARENT, out.getPixel(0, 39));
		assertEquals(Color.RED, out.getPixel(3, 20));
	}
}
