/*
 * Draws LETTERS in equal slots down its height and maps a touch's y to a slot. While a finger is
 * down the bar has a background and the touched letter is highlighted; scrollToLetter fires only
 * when the slot changes, and lifting clears both.
 */
package com.taobao.hupan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.OnLetterChangeListener;

/**
 * A–Z index bar: the letters stand top to bottom, and touching or sliding over one reports it.
 * The letters are those StringUtils.getFirstLetter gives ("#" for anything else).
 */
public class MyLetterListView extends View {
	public static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnLetterChangeListener mListener;
	private int mChoose = -1;
	private boolean mShowBackground = false;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLetterListView(Context context) {
		super(context);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnLetterChangeListener(OnLetterChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mShowBackground) {
			canvas.drawColor(0x40000000);
		}
		int height = getHeight();
		int width = getWidth();
		// 27 letters on a height of 540 give slots of 20, so the text size is the smaller of 16
		// and 80% of the width.
		float singleHeight = height / (float) LETTERS.length;
		mPaint.setTextSize(Math.min(singleHeight * 0.8f, width * 0.8f));
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? 0xff3399ff : Color.GRAY);
			// Puts the baseline at 80% of each slot: slot 0 at 16, slot 1 at 36 for a slot of 20.
			canvas.drawText(LETTERS[i], width / 2f, singleHeight * (i + 1) - singleHeight * 0.2f,
					mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Height 540 and y 50 give 2.5, truncated to 2 ("B"). Truncation toward zero also turns a
		// touch slightly above the top, such as -0.5, into 0 ("#"); indexes past the end are
		// dropped below.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			mShowBackground = true;
			// Comparing with mChoose keeps a finger resting in one slot from firing repeatedly.
			if (index != mChoose && index >= 0 && index < LETTERS.length) {
				mChoose = index;
				if (mListener != null) {
					mListener.scrollToLetter(LETTERS[index]);
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mShowBackground = false;
			// Resetting to -1 lets the next touch on the same letter fire again.
			mChoose = -1;
			invalidate();
			break;
		}
		return true;
	}
}
