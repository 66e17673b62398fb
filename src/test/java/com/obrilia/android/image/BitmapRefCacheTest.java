/*
 * Tests BitmapRefCache's holder counting with 400-byte bitmaps. put and get each add a holder and
 * release drops one. A bitmap with no holders stays cached and counted until room is needed.
 * Eviction recycles only such released bitmaps, oldest first, and never one that is still held.
 */
package com.obrilia.android.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.obrilia.android.image.ImageViewEx.BitmapRefCache;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BitmapRefCacheTest {

	private static Bitmap bitmap() {
		return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888); // 400 bytes
	}

	@Test
	public void aBitmapIsKeptWhileReferencedAndReusedAfterRelease() throws Exception {
		BitmapRefCache cache = new BitmapRefCache(500, 4000);
		Bitmap a = bitmap();
		cache.put("a", a);
		assertSame(a, cache.get("a")); // second holder
		cache.release("a");
		// Two releases match the put and the get, leaving a with no holder.
		cache.release("a");
		// released, not full: kept for reuse, still counted
		assertFalse(a.isRecycled());
		assertEquals(400, cache.memSize());
		assertSame(a, cache.get("a"));
		assertEquals(1, cache.size());
	}

	@Test
	public void evictionRecyclesReleasedBitmapsOldestFirstAndNeverHeldOnes() throws Exception {
		BitmapRefCache cache = new BitmapRefCache(500, 2000);
		Bitmap a = bitmap(), b = bitmap(), c = bitmap();
		cache.put("a", a);
		cache.put("b", b);
		cache.put("c", c);
		cache.release("a");
		cache.release("b");

		// Asks to free 400 bytes from 1200. Only a and b are released and a is older, so exactly a
		// is recycled and 800 remain.
		cache.removeOutValues(400);
		assertTrue(a.isRecycled());
		assertFalse(b.isRecycled());
		assertEquals(800, cache.memSize());
		assertNull(cache.get("a"));

		// a put that would reach the byte cap makes room from the released bitmaps only
		cache.put("d", bitmap());
		cache.put("e", bitmap());
		assertFalse(b.isRecycled());
		// d and e raise the total to 1600. f would make it 2000, the second constructor argument,
		// so b, the only released bitmap left, is recycled, and c, d, e and f remain.
		cache.put("f", bitmap());
		assertTrue(b.isRecycled());
		assertFalse(c.isRecycled());
		assertEquals(4, cache.size());
	}
}
