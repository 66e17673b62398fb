/*
 * Horizontal pager. Each child is measured to this view's full size and laid out side by side, and
 * the page shown is the scroll position. onInterceptTouchEvent takes the gesture once horizontal
 * travel passes the touch slop or while a snap is running. onTouchEvent drags within bounds and on
 * release picks a page from velocity or distance for snapToPage, which animates through the
 * Scroller (advanced by computeScroll) and tells the listener of a new page.
 */
package com.taobao.hupan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: each child is one page as wide as this view; a swipe moves to the next or
 * previous page and snaps to it. Tells its OnPageChangeListener (the PageControlView) the page.
 */
public class ViewScroller extends ViewGroup {

	public interface OnPageChangeListener {
		void onPageChange(int page);
	}

	// 超过这个速度(像素/秒)就翻页
	private static final int SNAP_VELOCITY = 600;

	private final Scroller mScroller;
	private final int mTouchSlop;
	private VelocityTracker mVelocityTracker;
	private float mDownX;
	private float mLastX;
	private boolean mDragging;
	private int mCurrentPage = 0;
	private OnPageChangeListener mListener;

	public ViewScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Exact specs make every child exactly as large as this view, so each fills one page.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// With a width of 300 the child at index 2 spans 600 to 900.
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Keeps the current page in view after a new layout: page 1 at a new width of 500 scrolls
		// to 500.
		scrollTo(mCurrentPage * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			// A touch during a snap animation takes the gesture at once, so onTouchEvent can stop
			// the animation.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal travel counts; vertical moves stay with the children.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				mLastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mDownX = mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves left, which scrolls the content right.
			int dx = (int) (mLastX - ev.getX());
			mLastX = ev.getX();
			// With 3 pages of width 300, scrolling is held between 0 and 600, so there is no
			// overscroll.
			int max = Math.max(0, (getChildCount() - 1) * getWidth());
			scrollTo(Math.max(0, Math.min(max, getScrollX() + dx)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			int page = mCurrentPage;
			// Velocity is checked before distance. A positive velocity means the finger moved
			// right, toward the previous page. A slow drag of 160 px to the right on a width of
			// 300 passes 150 and also goes back one page.
			if (velocity > SNAP_VELOCITY || ev.getX() - mDownX > getWidth() / 2) {
				page--;
			} else if (velocity < -SNAP_VELOCITY || mDownX - ev.getX() > getWidth() / 2) {
				page++;
			}
			snapToPage(page);
			// The tracker is recycled after every gesture; the next event obtains a new one.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}

	public void snapToPage(int page) {
		// Clamps to the pages that exist; with no children min gives -1 and max makes it 0.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		int dx = page * getWidth() - getScrollX();
		// The duration in ms equals the distance in pixels: 300 px take 300 ms, and no distance
		// takes none.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		invalidate();
		if (page != mCurrentPage) {
			mCurrentPage = page;
			if (mListener != null) {
				mListener.onPageChange(page);
			}
		}
	}

	@Override
	public void computeScroll() {
		// Each frame moves to the Scroller's position and requests another until the animation
		// ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
