/*
 * Extends ListView with a header view that the list measures and draws itself rather than holding
 * as a child, and pins it at the top once the first visible position reaches the list's last
 * header view. Scroll callbacks and layout passes call configureHeaderView, which decides
 * visibility and places the header at the origin; dispatchDraw then paints it over the rows. While
 * it shows, touches are intercepted on the header area or on registered button views, and a
 * down/up pair moving at most FINGER_WIDTH on each axis counts as a click that runs the matching
 * listener on release.
 */
package com.taobao.hupan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

/**
 * Listview，带有固定的header
 */
public class PinnedableListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Tap tolerance in pixels: down at (10,10) and up at (25,15) gives dx 15 and dy 5, a click; up
     * at (35,10) gives dx 25, so the event goes on to the list.
     */
    private static final float FINGER_WIDTH = 20f;

    public static final int PINNED_HEADER_GONE = 0;
    public static final int PINNED_HEADER_VISIBLE = 1;
    /**
     * Last state seen by onLayout; -1 matches neither constant, so the first layout pass always
     * positions the header.
     */
    private int mOldState = -1;

    /**
     * Set only by configureHeaderView; it gates both drawing and touch interception.
     */
    private boolean mHeaderVisible;
    private View mHeaderView;
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;
    /**
     * Down point shared by onInterceptTouchEvent and onTouchEvent; the UP branches measure
     * movement from it and test button bounds against it.
     */
    private float mDownX;
    private float mDownY;

    /**
     * Created lazily by setBtnViewOnClick; keys are tap regions inside the header, values the
     * listeners run on release.
     */
    private Map<View, OnClickListener> btnViewOnclickMap;
    private OnClickListener mPinnedHeaderClickLisenter;

    public PinnedableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers itself so scrolling refreshes the pinned state; a later setOnScrollListener
        // call replaces this, and the header would then update only on layout.
        setOnScrollListener(this);
    }

    private int getHeadState() {
        // Header views hold positions 0 to count-1. With 3 headers, first visible 0 gives index 2
        // and first visible 1 gives 1, both hidden; first visible 2 or beyond gives 0 or less,
        // pinned. With no header views index is always negative, so the header always pins.
        int index = getHeaderViewsCount() - getFirstVisiblePosition() - 1;

        // 列表头部仍可见时不显示固定header
        if (index > 0) {
            return PINNED_HEADER_GONE;
        }
        return PINNED_HEADER_VISIBLE;
    }

    /**
     * Does nothing until setPinnedHeaderView supplies a view; otherwise updates mHeaderVisible
     * and, when pinned, uses the size from the last onMeasure.
     */
    public void configureHeaderView() {
        if (mHeaderView == null) {
            return;
        }
        int state = getHeadState();
        switch (state) {
            case PINNED_HEADER_GONE:
                mHeaderVisible = false;
                break;
            case PINNED_HEADER_VISIBLE:
                // Lays out again only when the header has moved off the origin, not on every
                // scroll.
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
                mHeaderVisible = true;
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderVisible) {
            // The header is not a child, so it is drawn here, after the rows, to sit on top of
            // them.
            drawChild(canvas, mHeaderView, getDrawingTime());
        } else if (mHeaderView != null) {
            mHeaderView.setVisibility(View.GONE);
        }
    }

    // 重写interceptonTouch
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without a pinned header, list touch handling is unchanged.
        if (!mHeaderVisible) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();

                // 检查是否点击到按钮
                if (btnViewOnclickMap != null && !btnViewOnclickMap.isEmpty()) {
                    for (Map.Entry<View, OnClickListener> entry : btnViewOnclickMap.entrySet()) {
                        System.out.println(entry.getKey() + ": " + entry.getValue());
                        View currView = entry.getKey();
                        // Hidden buttons are skipped; bounds come from the button's
                        // getLeft/getTop/getRight/getBottom, which are relative to its own parent,
                        // and are compared with the list-relative touch point.
                        if (currView != null && currView.getVisibility() == View.VISIBLE) {
                            final int viewLeft = currView.getLeft();
                            final int viewRight = currView.getRight();
                            final int viewBottom = currView.getBottom();
                            final int viewTop = currView.getTop();
                            if ((viewLeft <= mDownX && mDownX <= viewRight)
                                    && (viewTop <= mDownY && mDownY <= viewBottom)) {
                                // Intercepting the DOWN sends the rest of the gesture to this
                                // list's onTouchEvent instead of the row under the finger.
                                return true;
                            }
                        }
                    }
                }

                // 检查是否点击到header title
                if (mDownX <= mHeaderViewWidth && mDownY <= mHeaderViewHeight) {
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                float x = ev.getX();
                float y = ev.getY();
                float dx = Math.abs(x - mDownX);
                float dy = Math.abs(y - mDownY);

                // 检查是否点击到按钮
                if (btnViewOnclickMap != null && !btnViewOnclickMap.isEmpty()) {
                    for (Map.Entry<View, OnClickListener> entry : btnViewOnclickMap.entrySet()) {
                        System.out.println(entry.getKey() + ": " + entry.getValue());
                        View currView = entry.getKey();
                        if (currView != null && currView.getVisibility() == View.VISIBLE) {
                            final int viewLeft = currView.getLeft();
                            final int viewRight = currView.getRight();
                            final int viewBottom = currView.getBottom();
                            final int viewTop = currView.getTop();
                            // A button hit is judged on the DOWN point, while the header test
                            // below uses the UP point.
                            if ((viewLeft <= mDownX && mDownX <= viewRight)
                                    && (viewTop <= mDownY && mDownY <= viewBottom)
                                    && (dx <= FINGER_WIDTH && dy <= FINGER_WIDTH)) {
                                return true;
                            }
                        }
                    }
                }

                // 检查是否点击到header title
                if (x <= mHeaderViewWidth && y <= mHeaderViewHeight) {
                    if (dx <= FINGER_WIDTH && dy <= FINGER_WIDTH) {
                        return true;
                    }
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        final int state = getHeadState();
        // The header is laid out again only when the pinned state flips; configureHeaderView then
        // corrects its position on every pass.
        if (mHeaderView != null && state != mOldState) {
            mOldState = state;
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
        }
        configureHeaderView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mHeaderView != null) {
            // Measures the detached header with the list's own specs so its width and height are
            // known for layout, drawing and hit tests.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Rechecks the pinned state on every scroll callback.
        configureHeaderView();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 不需要理会
    }

    // 重写touchEvent
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mHeaderVisible) {
            return super.onTouchEvent(ev);
        }

        // Mirrors onInterceptTouchEvent, but on release also fires the listener; returning true
        // consumes the event so the list neither scrolls nor selects a row.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();

                // 检查是否点击到按钮
                if (btnViewOnclickMap != null && !btnViewOnclickMap.isEmpty()) {
                    for (Map.Entry<View, OnClickListener> entry : btnViewOnclickMap.entrySet()) {
                        System.out.println(entry.getKey() + ": " + entry.getValue());
                        View currView = entry.getKey();
                        if (currView != null && currView.getVisibility() == View.VISIBLE) {
                            final int viewLeft = currView.getLeft();
                            final int viewRight = currView.getRight();
                            final int viewBottom = currView.getBottom();
                            final int viewTop = currView.getTop();
                            if ((viewLeft <= mDownX && mDownX <= viewRight)
                                    && (viewTop <= mDownY && mDownY <= viewBottom)) {

                                return true;
                            }
                        }
                    }
                }

                // 检查是否点击到header title
                if (mDownX <= mHeaderViewWidth && mDownY <= mHeaderViewHeight) {
                    return true;
                }

                break;
            case MotionEvent.ACTION_UP:
                float x = ev.getX();
                float y = ev.getY();
                float dx = Math.abs(x - mDownX);
                float dy = Math.abs(y - mDownY);

                // 检查是否点击到按钮
                if (btnViewOnclickMap != null && !btnViewOnclickMap.isEmpty()) {
                    for (Map.Entry<View, OnClickListener> entry : btnViewOnclickMap.entrySet()) {
                        System.out.println(entry.getKey() + ": " + entry.getValue());
                        final OnClickListener currViewLisenter = entry.getValue();
                        View currView = entry.getKey();
                        if (currView != null && currView.getVisibility() == View.VISIBLE) {
                            final int viewLeft = currView.getLeft();
                            final int viewRight = currView.getRight();
                            final int viewBottom = currView.getBottom();
                            final int viewTop = currView.getTop();
                            if ((viewLeft <= mDownX && mDownX <= viewRight)
                                    && (viewTop <= mDownY && mDownY <= viewBottom)
                                    && (dx <= FINGER_WIDTH && dy <= FINGER_WIDTH)) {

                                // A button registered with a null listener still consumes the tap,
                                // with no callback.
                                if (currViewLisenter != null) {
                                    currViewLisenter.onClick(currView);
                                }

                                return true;
                            }
                        }
                    }
                }

                // 检查是否点击到header title
                if (x <= mHeaderViewWidth && y <= mHeaderViewHeight) {
                    if (dx <= FINGER_WIDTH && dy <= FINGER_WIDTH) {
                        if (mPinnedHeaderClickLisenter != null) {
                            // The header tap listener receives the header view itself.
                            mPinnedHeaderClickLisenter.onClick(mHeaderView);
                        }
                        return true;
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Registering the same view again replaces its listener; HashMap order is unspecified, so
     * where regions overlap, which listener runs is not fixed.
     */
    public void setBtnViewOnClick(View view, final OnClickListener lisenter) {
        if (btnViewOnclickMap == null) {
            btnViewOnclickMap = new HashMap<View, View.OnClickListener>();
        }
        btnViewOnclickMap.put(view, lisenter);
    }

    public void setOnPinnedHeaderClickLisenter(OnClickListener lisenter) {
        mPinnedHeaderClickLisenter = lisenter;
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;

        if (mHeaderView != null) {
            // Fading edges are switched off whenever a header is set.
            setFadingEdgeLength(0);
        }
        // Triggers onMeasure and onLayout so the header gets its size and position before it is
        // drawn.
        requestLayout();
    }
}
