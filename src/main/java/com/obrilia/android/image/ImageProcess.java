/*
 * Applies colour filters by reading every pixel of the bitmap into an int array, rewriting each
 * ARGB value, and writing the array back into the same bitmap. Most filters are parameter sets for
 * the shared tone method, which blends each pixel towards its luma and then runs a multiply-add
 * curve on each channel. Sepia, vignette and sketch each have their own loop. Alpha is always kept
 * as read, and every channel result goes through clamp so it stays in 0..255.
 */
package com.obrilia.android.image;

import android.graphics.Bitmap;

/**
 * Photo filters (ImageFilterActivity's effects 1..12). Each changes the pixels of the given
 * mutable bitmap in place and returns it.
 */
public class ImageProcess {

	/**
	 * Truncates towards zero once the value is in range, so 254.9 becomes 254 and -3 becomes 0.
	 */
	private static int clamp(float v) {
		return v < 0 ? 0 : (v > 255 ? 255 : (int) v);
	}

	private static int[] pixels(Bitmap bmp) {
		// Row-major with a stride equal to the width, so pixel (x, y) is at index y * w + x; it
		// costs four bytes per pixel of the bitmap.
		int[] pix = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(pix, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		return pix;
	}

	private static Bitmap store(Bitmap bmp, int[] pix) {
		// Android's setPixels requires a mutable bitmap; the same object is returned so calls can
		// be chained.
		bmp.setPixels(pix, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		return bmp;
	}

	/**
	 * Each channel c becomes c * mul + add, per channel r, g, b, after blending the pixel towards
	 * its gray by (1 - saturation).
	 */
	private static Bitmap tone(Bitmap bmp, float saturation, float rMul, float rAdd, float gMul,
			float gAdd, float bMul, float bAdd) {
		int[] pix = pixels(bmp);
		for (int i = 0; i < pix.length; i++) {
			int c = pix[i];
			float r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
			// Standard luma weights. Saturation 0 makes every channel this gray, 1 leaves the
			// pixel unchanged, and above 1 pushes colours away from gray. Example: r=200, g=100,
			// b=50 gives gray 59.8+58.7+5.7=124.2, and saturation 0.8 gives
			// r=124.2+75.8*0.8=184.84.
			float gray = 0.299f * r + 0.587f * g + 0.114f * b;
			r = gray + (r - gray) * saturation;
			g = gray + (g - gray) * saturation;
			b = gray + (b - gray) * saturation;
			// The multiply-add runs on the blended value and clamp runs only once, at the end. In
			// the example above Earlybird gives 184.84*1.1+20=223.3, stored as 223.
			pix[i] = (c & 0xff000000) | (clamp(r * rMul + rAdd) << 16)
					| (clamp(g * gMul + gAdd) << 8) | clamp(b * bMul + bAdd);
		}
		return store(bmp, pix);
	}

	public static Bitmap Earlybird(Bitmap bmp) {
		return tone(bmp, 0.8f, 1.1f, 20, 1.0f, 10, 0.8f, 0);
	}

	public static Bitmap Portrait(Bitmap bmp) {
		return tone(bmp, 0.9f, 0.85f, 45, 0.85f, 38, 0.85f, 30);
	}

	public static Bitmap InFection(Bitmap bmp) {
		return tone(bmp, 1.2f, 0.8f, 0, 1.1f, 10, 1.1f, 20);
	}

	public static Bitmap Kelvin(Bitmap bmp) {
		return tone(bmp, 1.0f, 1.2f, 20, 1.05f, 5, 0.7f, 0);
	}

	/**
	 * Sepia.
	 */
	public static Bitmap OldPhoto(Bitmap bmp) {
		int[] pix = pixels(bmp);
		for (int i = 0; i < pix.length; i++) {
			int c = pix[i];
			int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
			// Each output channel mixes all three inputs, and the red and green weights sum above
			// 1. White therefore becomes 255, 255 and 0.937*255=238.
			pix[i] = (c & 0xff000000) | (clamp(0.393f * r + 0.769f * g + 0.189f * b) << 16)
					| (clamp(0.349f * r + 0.686f * g + 0.168f * b) << 8)
					| clamp(0.272f * r + 0.534f * g + 0.131f * b);
		}
		return store(bmp, pix);
	}

	public static Bitmap Sutro(Bitmap bmp) {
		return tone(bmp, 0.5f, 0.9f, 10, 0.8f, 0, 0.9f, 15);
	}

	/**
	 * Strong contrast with yellow light and blue shadows.
	 */
	public static Bitmap XPro2(Bitmap bmp) {
		return tone(bmp, 1.1f, 1.4f, -40, 1.4f, -45, 1.2f, -15);
	}

	public static Bitmap Toaster(Bitmap bmp) {
		return tone(bmp, 0.9f, 0.9f, 40, 0.85f, 20, 0.75f, 10);
	}

	public static Bitmap Elegance(Bitmap bmp) {
		return tone(bmp, 0.7f, 0.95f, 15, 0.95f, 15, 0.95f, 20);
	}

	/**
	 * Black and white with more contrast.
	 */
	public static Bitmap Inkwell(Bitmap bmp) {
		// Saturation 0 makes all three channels equal before the same curve runs on each, so the
		// output stays gray. For example, 128 becomes 128*1.2-25=128.6, which is stored as 128.
		return tone(bmp, 0f, 1.2f, -25, 1.2f, -25, 1.2f, -25);
	}

	/**
	 * Darkens the border: nothing inside the rectangle inset by xPercent of the width and
	 * yPercent of the height from each side, falling to (100 - strength)% brightness at the
	 * corners.
	 */
	public static Bitmap Vignette(Bitmap bmp, int xPercent, int yPercent, int strength) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		// Each band is at least one pixel wide, so the divisions below never divide by zero when a
		// percentage is 0.
		float bandX = Math.max(1, w * xPercent / 100f), bandY = Math.max(1, h * yPercent / 100f);
		float cx = (w - 1) / 2f, cy = (h - 1) / 2f;
		int[] pix = pixels(bmp);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Zero inside the inset rectangle, rising linearly to 1 at the outer edge. For
				// example, with w=101 and xPercent 20, bandX is 20.2 and cx is 50, so x=0 gives
				// (50-29.8)/20.2=1.
				float dx = Math.max(0, Math.abs(x - cx) - (cx - bandX)) / bandX;
				float dy = Math.max(0, Math.abs(y - cy) - (cy - bandY)) / bandY;
				// t reaches 1 only where dx and dy are both 1, at the corners; at the middle of an
				// edge it is 1/sqrt(2), about 0.707. With strength 50, the corners fall to 50%
				// brightness and edge midpoints to about 65%.
				float t = (float) Math.min(1, Math.sqrt(dx * dx + dy * dy) / Math.sqrt(2));
				float f = 1 - strength / 100f * t;
				int c = pix[y * w + x];
				pix[y * w + x] = (c & 0xff000000) | (clamp(((c >> 16) & 0xff) * f) << 16)
						| (clamp(((c >> 8) & 0xff) * f) << 8) | clamp((c & 0xff) * f);
			}
		}
		return store(bmp, pix);
	}

	/**
	 * Pencil drawing: white paper with dark lines where the brightness changes.
	 */
	public static Bitmap Sketch(Bitmap bmp) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] pix = pixels(bmp);
		int[] gray = new int[pix.length];
		for (int i = 0; i < pix.length; i++) {
			int c = pix[i];
			// Gray is computed for every pixel before the second loop starts. pix is overwritten
			// there, and a pixel's neighbours must still be read from the unfiltered image.
			gray[i] = (int) (0.299f * ((c >> 16) & 0xff) + 0.587f * ((c >> 8) & 0xff) + 0.114f
					* (c & 0xff));
		}
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = y * w + x;
				// The last column and the last row compare a pixel with itself, which adds no
				// difference there.
				int right = x + 1 < w ? gray[i + 1] : gray[i];
				int below = y + 1 < h ? gray[i + w] : gray[i];
				// The right and lower differences are summed, doubled and taken from white. A step
				// of 30 to the right with none below gives 255-60=195, and a total difference of
				// 128 or more gives black.
				int v = clamp(255 - 2 * (Math.abs(gray[i] - right) + Math.abs(gray[i] - below)));
				pix[i] = (pix[i] & 0xff000000) | (v << 16) | (v << 8) | v;
			}
		}
		return store(bmp, pix);
	}
}
