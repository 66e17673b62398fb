/*
 * Draws a row of dots for a ViewScroller's pages. bindScrollViewGroup reads the page count and
 * current page once and registers as the scroller's listener; onPageChange then moves the
 * highlight. The count is read only at binding.
 */
package com.taobao.hupan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page dots under a ViewScroller: one dot per page, the current one highlighted.
 */
public class PageControlView extends View implements ViewScroller.OnPageChangeListener {
	private static final int DOT_COLOR = 0xffc0c0c0;
	private static final int CURRENT_DOT_COLOR = 0xff6fadd2;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private int mCount = 0;
	private int mCurrent = 0;

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A 3 dp radius in pixels.
		mRadius = 3 * context.getResources().getDisplayMetrics().density;
	}

	public void bindScrollViewGroup(ViewScroller scroller) {
		mCount = scroller.getChildCount();
		mCurrent = scroller.getCurrentPage();
		scroller.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void onPageChange(int page) {
		mCurrent = page;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float gap = mRadius * 4;
		// Centres the row: radius 3 at density 1 gives a gap of 12, so on a width of 100 three
		// dots sit at 38, 50 and 62. With mCount 0 nothing is drawn.
		float x = (getWidth() - gap * (mCount - 1)) / 2;
		for (int i = 0; i < mCount; i++) {
			mPaint.setColor(i == mCurrent ? CURRENT_DOT_COLOR : DOT_COLOR);
			canvas.drawCircle(x + i * gap, getHeight() / 2f, mRadius, mPaint);
		}
	}
}
