/*
 * Pairs a bitmap with a count of its holders. The count starts at zero and never goes below it, so
 * extra decreases are ignored. getSizeBytes measures whatever bitmap is current, including one
 * swapped in with setBitmap.
 */
package unnamed;

import android.graphics.Bitmap;

import com.obrilia.android.image.ImageUtil;

/**
 * A bitmap of ImageViewEx's memory cache with the number of views that hold it.
 */
public class CachedBitmap {
	private Bitmap bitmap;
	private int refCount = 0;

	public CachedBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void increaseRefCount() {
		refCount++;
	}

	public void decreaseRefCount() {
		if (refCount > 0) {
			refCount--;
		}
	}

	public int getRefCount() {
		return refCount;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Counted as ImageUtil.getBitmapSize, the same measure BitmapRefCache adds and subtracts.
	 */
	public int getSizeBytes() {
		return ImageUtil.getBitmapSize(bitmap);
	}
}
