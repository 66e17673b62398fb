/*
 * Draws a RecordProgress at half of MAX_SECONDS into a 100 by 100 bitmap under native graphics. It
 * samples one pixel near each side at mid-height. The pixel near the right edge must be painted
 * and the one near the left edge transparent, so the half that is drawn is the right half.
 */
package com.taobao.hupan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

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
public class RecordProgressTest {

	@Test
	public void halfTheLimitDrawsTheRightHalfOfTheCircle() {
		RecordProgress progress = new RecordProgress(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().build());
		progress.layout(0, 0, 100, 100);
		progress.updateProgress(RecordProgress.MAX_SECONDS / 2);

		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		progress.draw(new Canvas(bitmap));

		// x 97 and x 2 lie 3 px inside the right and left edges, both at y 50.
		assertNotEquals(Color.TRANSPARENT, bitmap.getPixel(97, 50));
		assertEquals(Color.TRANSPARENT, bitmap.getPixel(2, 50));
	}
}
