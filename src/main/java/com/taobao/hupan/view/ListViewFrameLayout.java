/*
 * Turns a downward pull at the top of the framed list into RefreshListener calls. watchPull
 * follows the gesture from ACTION_DOWN and sets mPulling once the finger has gone down past the
 * touch slop while the list shows its top. onInterceptTouchEvent then returns true, so the rest of
 * the gesture comes to onTouchEvent, which reports each move and ends the pull on release. With no
 * listener set, touches pass through untouched.
 */
package com.taobao.hupan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import unnamed.RefreshListener;

/**
 * Frame around a list: a downward drag while the list shows its top goes to the RefreshListener
 * (onScroll with the distance moved, negative downwards) instead of the list; the release ends it
 * with onComplete, after onRefresh when the listener had taken the whole pull.
 */
public class ListViewFrameLayout extends FrameLayout {
	private RefreshListener mListener;
	private final int mTouchSlop;
	private float mDownY;
	private float mLastY;
	private boolean mPulling;
	private boolean mPulledFull;

	public ListViewFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setRefreshListioner(RefreshListener listener) {
		mListener = listener;
	}

	/**
	 * Checks only the first visible AbsListView child; an empty list counts as at the top, and
	 * with no list child there is never a pull.
	 */
	private boolean isListAtTop() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AbsListView && child.getVisibility() == View.VISIBLE) {
				AbsListView list = (AbsListView) child;
				return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0
						&& list.getChildAt(0).getTop() >= list.getPaddingTop());
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mListener == null) {
			return false;
		}
		watchPull(ev);
		return mPulling;
	}

	private void watchPull(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = ev.getY();
			mPulling = false;
			mPulledFull = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// With a slop of 16 and a down at y 100, a move to 117 starts the pull; mLastY is
			// reset so the first onScroll distance counts from here, not from the down.
			if (!mPulling && ev.getY() - mDownY > mTouchSlop && isListAtTop()) {
				mPulling = true;
				mLastY = ev.getY();
			}
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning true claims the gesture, so later moves arrive here and watchPull can still
		// turn mPulling on.
		if (!mPulling) {
			// no row took the touch (an empty list): watch it here
			if (mListener != null) {
				watchPull(ev);
				return true;
			}
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Moving the finger from y 200 to 230 gives -30.
			float distanceY = mLastY - ev.getY();
			mLastY = ev.getY();
			// Only the last move's answer decides whether onRefresh runs on release.
			mPulledFull = mListener.onScroll(distanceY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			if (mPulledFull) {
				mListener.onRefresh();
			}
			mListener.onComplete();
			break;
		}
		return true;
	}
}
