/*
 * ListView with a pinned header view that is not one of its children. The list measures and lays
 * it out itself and draws it in dispatchDraw after the rows, so it lies on top. setAdapter
 * requires a SosUniversalAdapter and makes it the scroll listener, so every scroll and every
 * layout runs configureHeaderView, which applies the adapter's header state.
 */
package com.taobao.hupan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView with a pinned section header drawn over its top, kept by a SosUniversalAdapter.
 */
public class SosUniversalListView extends ListView {
	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;
	private SosUniversalAdapter mAdapter;

	public SosUniversalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Any other adapter type throws ClassCastException here.
		mAdapter = (SosUniversalAdapter) adapter;
		setOnScrollListener(mAdapter);
		// The adapter is listening before super.setAdapter runs.
		super.setAdapter(adapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is measured with the list's own specs.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		switch (mAdapter.getPinnedHeaderState(position)) {
		case SosUniversalAdapter.PINNED_HEADER_GONE:
			mHeaderViewVisible = false;
			break;
		case SosUniversalAdapter.PINNED_HEADER_VISIBLE:
			mAdapter.configurePinnedHeader(mHeaderView, position, 255);
			// Lays the header out again only when it has been moved, as after being pushed up.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;
		case SosUniversalAdapter.PINNED_HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			// With no rows yet, the header keeps its previous state.
			if (firstView == null) {
				break;
			}
			int bottom = firstView.getBottom();
			// With a header 40 tall and the first row's bottom at 30, y is -10 and alpha 255 * 30
			// / 40 = 191; a bottom of 50 keeps y 0 and alpha 255.
			int y = bottom < mHeaderViewHeight ? bottom - mHeaderViewHeight : 0;
			int alpha = mHeaderViewHeight == 0 ? 255
					: 255 * (mHeaderViewHeight + y) / mHeaderViewHeight;
			mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			}
			mHeaderViewVisible = true;
			break;
		}
		// dispatchDraw must run again to show the header's new position or state.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
