/*
 * Draws the image into an offscreen layer and then draws the subclass's mask over it with DST_IN,
 * so the image survives only where the mask has alpha. The mask bitmap is built lazily in onDraw
 * and dropped on every size change, so createMask runs again at the next draw for the new size.
 */
package com.obrilia.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import com.obrilia.android.image.ImageViewEx;

/**
 * ImageViewEx that shows its image only where the mask from createMask() is opaque. The mask is
 * made once per view size.
 */
public abstract class MaskedImage extends ImageViewEx {
	private Bitmap mask;
	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MaskedImage(Context context) {
		super(context);
		init();
	}

	public MaskedImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MaskedImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// DST_IN keeps the pixels already drawn, scaled by the mask's alpha. Where the mask is
		// transparent, the image is erased.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	public abstract Bitmap createMask();

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mask != null) {
			// Recycled rather than kept, because a mask made for the old size would no longer line
			// up with the view.
			mask.recycle();
			mask = null;
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
			super.onDraw(canvas);
			return;
		}
		if (mask == null) {
			mask = createMask();
		}
		// The layer isolates the image, so DST_IN erases only its pixels and not whatever the
		// parent drew beneath the view.
		int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.onDraw(canvas);
		canvas.drawBitmap(mask, 0, 0, maskPaint);
		canvas.restoreToCount(saved);
	}
}
