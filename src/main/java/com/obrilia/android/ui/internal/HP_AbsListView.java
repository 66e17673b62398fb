/*
 * Keeps only the on-screen rows of an adapter as children and moves them for drags, flings and
 * smooth scrolls, while subclasses decide where rows go. onInterceptTouchEvent and onTouchEvent
 * share touchMode, motionY and lastY. A down arms a long-press check, movement past the touch slop
 * switches to scrolling, and an up either posts a click or starts a fling. Every scroll, from a
 * finger or from ScrollRunnable, ends in trackMotionScroll: it offsets the children, sends rows
 * that left the viewport to the RecycleBin, and calls fillGap. obtainView takes rows back from the
 * bin when layoutChildren or fillGap needs them.
 */
package com.obrilia.android.ui.internal;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import unnamed.AdapterContextMenuInfo;
import unnamed.ItemLongClickListener;
import unnamed.RecycleBin;
import unnamed.ScrapListener;
import unnamed.SmoothScrollRunnable;
import unnamed.WindowFocusChecker;

/**
 * A scrolling list that keeps only the rows on screen as children. Rows scrolled off go to the
 * RecycleBin and come back as the adapter's convert views. Subclasses place the rows
 * (layoutChildren, fillGap) and tell where they start and end (getScrollChildTop/Bottom).
 */
public abstract class HP_AbsListView extends HP_AdapterView<ListAdapter> {
	/** View type of header and footer rows, which are never recycled. */
	public static final int ITEM_VIEW_TYPE_HEADER_OR_FOOTER = -2;

	/**
	 * REST means no touch and DOWN means a finger is down but has not passed the slop. SCROLL
	 * means the list is dragging. DONE follows a handled long press, so the up neither clicks nor
	 * flings.
	 */
	private static final int TOUCH_REST = 0;
	private static final int TOUCH_DOWN = 1;
	private static final int TOUCH_SCROLL = 2;
	private static final int TOUCH_DONE = 3;

	/**
	 * Null until setAdapter is called; itemCount mirrors its getCount.
	 */
	public ListAdapter adapter;
	public final Rect listPadding = new Rect();
	/**
	 * Built with the list itself, so it exists before setAdapter sets its view type count.
	 */
	protected final RecycleBin recycler = new RecycleBin(this);
	/** Set when the adapter's data changed and the rows were not laid out again yet. */
	protected boolean dataChanged;
	/**
	 * While true, requestLayout calls are dropped; layoutChildren sets it so that adding and
	 * measuring rows does not queue another layout pass.
	 */
	protected boolean blockLayoutRequests;
	private boolean inLayout;

	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// The next layoutChildren sends every row to scrap instead of keeping rows by
			// position, and itemCount is refreshed before that layout runs.
			dataChanged = true;
			itemCount = adapter.getCount();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// An invalidation is treated exactly like a change.
			onChanged();
		}
	};

	/**
	 * Read once from ViewConfiguration, so they are already scaled to the screen density.
	 */
	private final int touchSlop;
	private final int minimumVelocity;
	private final int maximumVelocity;
	private VelocityTracker velocityTracker;
	private int touchMode = TOUCH_REST;
	/**
	 * motionY is where the touch went down, used for the slop test; lastY is the y of the last
	 * movement applied to the rows.
	 */
	private int motionY;
	private int lastY;
	/**
	 * Adapter position under the down, or -1 when no row was hit.
	 */
	private int motionPosition;
	private final ScrollRunnable scrollRunnable = new ScrollRunnable();
	private SmoothScrollRunnable smoothScrollRunnable;
	private CheckForLongPress checkForLongPress;
	private PerformClick performClick;
	private AdapterContextMenuInfo contextMenuInfo;

	public HP_AbsListView(Context context) {
		this(context, null);
	}

	public HP_AbsListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HP_AbsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minimumVelocity = configuration.getScaledMinimumFlingVelocity();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/** Lays the rows out again from firstPosition, e.g. after a size or data change. */
	protected abstract void layoutChildren();

	/** Adds rows where scrolling left room: below the last row when down, else above the first. */
	protected abstract void fillGap(boolean down);

	/** Top of the highest row. */
	protected abstract int getScrollChildTop();

	/** Bottom of the lowest row. */
	protected abstract int getScrollChildBottom();

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		// The old adapter is unregistered first so its later changes no longer flag this list.
		if (adapter != null) {
			adapter.unregisterDataSetObserver(dataSetObserver);
		}
		// Rows and scrap of the old adapter are dropped before the swap, so none is handed to the
		// new adapter as a convert view.
		resetList();
		adapter = newAdapter;
		itemCount = 0;
		if (newAdapter != null) {
			itemCount = newAdapter.getCount();
			newAdapter.registerDataSetObserver(dataSetObserver);
			// The bin learns the new view type count before any getView call of the new adapter.
			recycler.setViewTypeCount(newAdapter.getViewTypeCount());
		}
		// Forces a layout that scraps rows instead of reusing them by position.
		dataChanged = true;
		requestLayout();
	}

	/** Takes off every row and its scrap, back to the first item. */
	protected void resetList() {
		removeAllViewsInLayout();
		recycler.clearScrap();
		firstPosition = 0;
		invalidate();
	}

	public void setScrapListener(ScrapListener listener) {
		recycler.setScrapListener(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Padding is copied on every measure, so layout and scrolling use the current values; each
		// dimension takes the spec size unless the spec is UNSPECIFIED.
		listPadding.set(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// While set, requestLayout calls made from inside layoutChildren are ignored.
		inLayout = true;
		if (changed) {
			// When the list's bounds changed, every row and every scrap view must be measured
			// again.
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).forceLayout();
			}
			recycler.markChildrenDirty();
		}
		layoutChildren();
		inLayout = false;
	}

	@Override
	public void requestLayout() {
		if (!blockLayoutRequests && !inLayout) {
			super.requestLayout();
		}
	}

	/**
	 * The view for position: the row kept from the last layout, else the adapter's view, which
	 * is handed a scrap view to convert.
	 */
	protected View obtainView(int position) {
		// An active view is a row kept from the previous layout for this position; it is returned
		// without asking the adapter.
		View child = recycler.getActiveView(position);
		if (child != null) {
			return child;
		}
		View scrap = recycler.getScrapView(position);
		child = adapter.getView(position, scrap, this);
		if (scrap != null) {
			// When the adapter converted the scrap view, the temporary detach begun in
			// prepareScrapView is ended. When it made a different view, the unused scrap goes back
			// to the bin.
			if (child == scrap) {
				child.dispatchFinishTemporaryDetach();
			} else {
				recycler.addScrapView(scrap);
			}
		}
		return child;
	}

	/** Puts child at index (-1: last); a row that was detached is attached again. */
	protected void addRow(View child, int index, LayoutParams lp) {
		// A row still attached to the window, such as a converted scrap or an active view, is only
		// reattached; a new view is added normally.
		if (child.isAttachedToWindow()) {
			attachViewToParent(child, index, lp);
		} else {
			addViewInLayout(child, index, lp, true);
		}
	}

	/**
	 * Moves the rows by deltaY (down when positive), no further than the first row reaching the
	 * top or the last row the bottom; rows that leave go to scrap and the gap is filled. True
	 * when an edge stopped the move.
	 */
	protected boolean trackMotionScroll(int deltaY) {
		int childCount = getChildCount();
		if (childCount == 0 || deltaY == 0) {
			return false;
		}
		int start = listPadding.top;
		int end = getHeight() - listPadding.bottom;
		// The move is limited to the viewport height minus one. For example, with a height of 800
		// and no padding, room is 799, so a delta of 1200 becomes 799.
		int room = Math.max(1, end - start - 1);
		int delta = Math.max(-room, Math.min(room, deltaY));
		boolean atEdge = false;
		// Moving up with the last item shown, least is how far the last row's bottom may rise to
		// meet end. For example, with end 800 and bottom 850, least is -50, so a delta of -120
		// becomes -50 and atEdge is true.
		if (delta < 0 && firstPosition + childCount == itemCount) {
			int least = Math.min(0, end - getScrollChildBottom());
			atEdge = delta <= least;
			delta = Math.max(delta, least);
		} else if (delta > 0 && firstPosition == 0) {
			// The same check at the top: most is how far the first row may move down before its
			// top meets start.
			int most = Math.max(0, start - getScrollChildTop());
			atEdge = delta >= most;
			delta = Math.min(delta, most);
		}
		// An edge left nothing to move; the result still reports it, so a fling stops.
		if (delta == 0) {
			return atEdge;
		}
		offsetChildrenTopAndBottom(delta);
		int first = 0;
		int count = 0;
		if (delta < 0) {
			// After moving up, rows wholly above start are counted from the top. After moving
			// down, rows wholly below end are counted from the bottom.
			while (count < childCount && getChildAt(count).getBottom() <= start) {
				count++;
			}
		} else {
			first = childCount;
			while (first > 0 && getChildAt(first - 1).getTop() >= end) {
				first--;
			}
			count = childCount - first;
		}
		if (count > 0) {
			View[] gone = new View[count];
			for (int i = 0; i < count; i++) {
				gone[i] = getChildAt(first + i);
				// Rows go to the bin before they are detached. Header and footer rows are then
				// removed outright, matching the rule that they are never recycled.
				recycler.addScrapView(gone[i]);
			}
			detachViewsFromParent(first, count);
			for (View view : gone) {
				if (((LayoutParams) view.getLayoutParams()).viewType == ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
					removeDetachedView(view, false);
				}
			}
			// Only rows leaving at the top shift the first position; rows leaving at the bottom do
			// not change it.
			if (delta < 0) {
				firstPosition += count;
			}
		}
		// A negative delta moved the content up and opened room at the bottom, so fillGap fills
		// downwards; otherwise it fills above.
		fillGap(delta < 0);
		invalidate();
		return atEdge;
	}

	/** Scrolls the list by distance pixels (positive: towards the end) over duration ms. */
	public void smoothScrollBy(int distance, int duration) {
		// The sign is flipped because a positive delta in trackMotionScroll moves rows down, while
		// a positive distance here should bring later items into view.
		scrollRunnable.scrollBy(-distance, duration);
	}

	/** Scrolls until the item at position is shown. */
	public void smoothScrollToPosition(int position) {
		smoothScroller().start(position);
	}

	/** Scrolls towards position, but no further than keeps boundPosition shown. */
	public void smoothScrollToPosition(int position, int boundPosition) {
		smoothScroller().start(position, boundPosition);
	}

	/**
	 * Created on first use.
	 */
	private SmoothScrollRunnable smoothScroller() {
		if (smoothScrollRunnable == null) {
			smoothScrollRunnable = new SmoothScrollRunnable(this);
		}
		return smoothScrollRunnable;
	}

	/** Position of the row under x, y, or -1. */
	public int pointToPosition(int x, int y) {
		Rect frame = new Rect();
		// Searched from the last child back so the later child wins where hit rects overlap; rows
		// that are not VISIBLE are skipped. With no rows, the result is -1.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child.getVisibility() == VISIBLE) {
				child.getHitRect(frame);
				if (frame.contains(x, y)) {
					return firstPosition + i;
				}
			}
		}
		return -1;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A down during a fling stops it and takes the gesture as a scroll at once, so the tap
			// that catches the fling never reaches a row. Returning true sends the rest of the
			// gesture to onTouchEvent.
			if (scrollRunnable.running) {
				stopScrolling();
				touchMode = TOUCH_SCROLL;
				motionY = lastY = (int) ev.getY();
				return true;
			}
			// The down still goes on to the children, but the state for a click or long press is
			// recorded here.
			onTouchDown(ev);
			return false;
		case MotionEvent.ACTION_MOVE:
			// A move is intercepted only once it passes the slop.
			return touchMode == TOUCH_DOWN && startScrollIfNeeded((int) ev.getY());
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Obtained on the first event of a gesture and recycled in endTouch.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// When interception already turned this down into a scroll, that state is kept.
			if (touchMode != TOUCH_SCROLL) {
				onTouchDown(ev);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == TOUCH_DOWN) {
				startScrollIfNeeded(y);
			}
			if (touchMode == TOUCH_SCROLL) {
				// The rows move by the finger's change since the last event, so a finger moving
				// down moves the rows down.
				trackMotionScroll(y - lastY);
				lastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			// An up that never passed the slop is a tap. The click is posted rather than run now,
			// and the snapshot is taken now so PerformClick can compare the focus state when it
			// runs.
			if (touchMode == TOUCH_DOWN && motionPosition >= 0) {
				if (performClick == null) {
					performClick = new PerformClick();
				}
				performClick.position = motionPosition;
				performClick.takeSnapshot();
				post(performClick);
			} else if (touchMode == TOUCH_SCROLL) {
				// The velocity is in pixels per second, capped at maximumVelocity. A positive
				// velocity, from a finger moving down, flings the rows down like a drag would.
				velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
				int velocity = (int) velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minimumVelocity) {
					scrollRunnable.fling(velocity);
				}
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			break;
		default:
			break;
		}
		// Every event is consumed, so the gesture stays with this list.
		return true;
	}

	private void onTouchDown(MotionEvent ev) {
		// A new touch stops any running scroll before it is tracked.
		stopScrolling();
		touchMode = TOUCH_DOWN;
		motionY = lastY = (int) ev.getY();
		// A -1 here means the down was on no row, which arms no long press and later posts no
		// click.
		motionPosition = pointToPosition((int) ev.getX(), motionY);
		if (motionPosition >= 0 && isLongClickable()) {
			if (checkForLongPress == null) {
				checkForLongPress = new CheckForLongPress();
			}
			checkForLongPress.takeSnapshot();
			// An earlier pending check is removed so only one runs per touch.
			removeCallbacks(checkForLongPress);
			postDelayed(checkForLongPress, ViewConfiguration.getLongPressTimeout());
		}
	}

	private boolean startScrollIfNeeded(int y) {
		// Scrolling starts only past touchSlop from the down point. With a slop of 16 and a down
		// at 100, a move to 116 is still a tap and 117 starts the scroll.
		if (Math.abs(y - motionY) <= touchSlop) {
			return false;
		}
		touchMode = TOUCH_SCROLL;
		// lastY starts at this point, so the slop distance itself is not scrolled.
		lastY = y;
		if (checkForLongPress != null) {
			removeCallbacks(checkForLongPress);
		}
		if (getParent() != null) {
			// The parent is asked to leave the rest of this gesture to the list.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	private void endTouch() {
		// Called on up, cancel and detach. It cancels a pending long press, but a click already
		// posted still runs.
		touchMode = TOUCH_REST;
		if (checkForLongPress != null) {
			removeCallbacks(checkForLongPress);
		}
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private void stopScrolling() {
		scrollRunnable.stop();
		if (smoothScrollRunnable != null) {
			smoothScrollRunnable.stop();
		}
	}

	/**
	 * Hands the long press on child to the long click listener, else shows the context menu
	 * with an AdapterContextMenuInfo for it.
	 */
	boolean performLongPress(View child, int position, long id) {
		ItemLongClickListener listener = getOnItemLongClickListener();
		// The listener is tried first. The menu info is stored before showContextMenuForChild, so
		// getContextMenuInfo returns it when the menu is built.
		boolean handled = listener != null && listener.onItemLongClick(this, child, position, id);
		if (!handled) {
			contextMenuInfo = new AdapterContextMenuInfo(child, position, id);
			handled = super.showContextMenuForChild(this);
		}
		if (handled) {
			// Haptic feedback is given only when the long press was handled.
			performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		}
		return handled;
	}

	@Override
	protected ContextMenuInfo getContextMenuInfo() {
		return contextMenuInfo;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Leaving the window stops any scroll, ends the touch and clears the scrap views.
		stopScrolling();
		endTouch();
		recycler.clearScrap();
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// Rows default to the list's full width and their own content height.
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	/**
	 * Static so that code outside the class can reach the protected removeDetachedView for a given
	 * list; the five methods differ only in name.
	 */
	public static void removeUnrecycledScrapView(HP_AbsListView list, View view, boolean animate) {
		list.removeDetachedView(view, animate);
	}

	public static void removeClearedScrapView(HP_AbsListView list, View view, boolean animate) {
		list.removeDetachedView(view, animate);
	}

	public static void removeClearedTypedScrapView(HP_AbsListView list, View view, boolean animate) {
		list.removeDetachedView(view, animate);
	}

	public static void removeUnrecycledActiveView(HP_AbsListView list, View view, boolean animate) {
		list.removeDetachedView(view, animate);
	}

	public static void removePrunedScrapView(HP_AbsListView list, View view, boolean animate) {
		list.removeDetachedView(view, animate);
	}

	/** A row going to scrap is only detached for a while: it comes back as a convert view. */
	public static void prepareScrapView(HP_AbsListView list, View scrap) {
		scrap.dispatchStartTemporaryDetach();
	}

	/**
	 * Both return the same value: how many times the list has been attached to a window.
	 */
	public static int getAttachCount(HP_AbsListView list) {
		return list.getWindowAttachCount();
	}

	public static int getCurrentAttachCount(HP_AbsListView list) {
		return list.getWindowAttachCount();
	}

	/** Layout of a row; viewType is the adapter's view type of its item. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		/**
		 * Set by makeAndAddView from the adapter; ITEM_VIEW_TYPE_HEADER_OR_FOOTER marks header and
		 * footer rows.
		 */
		public int viewType;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	/** Clicks the tapped row, unless the window lost focus or the data changed since the tap. */
	private class PerformClick extends WindowFocusChecker implements Runnable {
		int position;

		PerformClick() {
			super(HP_AbsListView.this);
		}

		@Override
		public void run() {
			// The click runs only if the tapped row is still shown, the data has not changed, the
			// position is in range and enabled, and the focus state matches the snapshot.
			View child = getChildAt(position - firstPosition);
			if (child != null && !dataChanged && adapter != null && position < itemCount
					&& adapter.isEnabled(position) && hasSameFocusState()) {
				performItemClick(child, position, adapter.getItemId(position));
			}
		}
	}

	/** Long press on the row still held; a handled one ends the touch without a click. */
	private class CheckForLongPress extends WindowFocusChecker implements Runnable {
		CheckForLongPress() {
			super(HP_AbsListView.this);
		}

		@Override
		public void run() {
			// Reads motionPosition when the check runs, after the long-press timeout.
			int position = motionPosition;
			View child = getChildAt(position - firstPosition);
			if (child != null && !dataChanged && adapter != null && hasSameFocusState()
					&& performLongPress(child, position, adapter.getItemId(position))) {
				// DONE makes the coming up event neither click nor fling.
				touchMode = TOUCH_DONE;
			}
		}
	}

	/** Moves the rows frame by frame for a fling or a smoothScrollBy, until done or at an edge. */
	private class ScrollRunnable implements Runnable {
		/**
		 * Every scroll starts at 0 in the scroller's own coordinates; only the change between
		 * frames is used.
		 */
		private final OverScroller scroller = new OverScroller(getContext());
		private int lastScrollY;
		boolean running;

		void fling(int velocity) {
			stop();
			// The fling has no bounds; edges are found by trackMotionScroll, whose result stops
			// the run loop.
			scroller.fling(0, 0, 0, velocity, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
			go();
		}

		void scrollBy(int deltaY, int duration) {
			stop();
			scroller.startScroll(0, 0, 0, deltaY, duration);
			go();
		}

		private void go() {
			// Reset because each scroll starts from 0.
			lastScrollY = 0;
			running = true;
			// One step runs per animation frame.
			postOnAnimation(this);
		}

		void stop() {
			// Stops only a scroll that is running, so a repeated call does nothing.
			if (running) {
				running = false;
				removeCallbacks(this);
				scroller.abortAnimation();
			}
		}

		@Override
		public void run() {
			// Advances the scroller to the current time. It returns false once the scroll is
			// finished, but this frame's offset is still applied.
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			// Only the change since the last frame is applied; for example, currY 140 after 100
			// moves the rows down by 40.
			boolean atEdge = trackMotionScroll(y - lastScrollY);
			lastScrollY = y;
			// The loop ends when the scroller finishes or an edge blocks the move.
			if (more && !atEdge) {
				postOnAnimation(this);
			} else {
				running = false;
			}
		}
	}
}
