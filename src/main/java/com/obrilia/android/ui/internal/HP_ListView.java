/*
 * Stacks adapter rows downward from the top padding and adds rows above or below while scrolling,
 * filling the layout hooks of HP_AbsListView. When header or footer views exist, the caller's
 * adapter is wrapped so that headers take the first positions and footers follow the items.
 * layoutChildren keeps the first row's old top (syncTop) and firstPosition, takes every row off
 * into the recycler, and fills down from there again. Each row's position comes from getItemEdge,
 * getItemLeft and getItemWidth, which subclasses can override.
 */
package com.obrilia.android.ui.internal;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

import unnamed.FixedViewInfo;

/**
 * A list of rows one below the other, with header rows before the adapter's items and footer
 * rows after them. Subclasses choose where each row stands through getItemEdge, getItemLeft and
 * getItemWidth.
 */
public class HP_ListView extends HP_AbsListView {
	private final ArrayList<FixedViewInfo> headerViewInfos = new ArrayList<FixedViewInfo>();
	private final ArrayList<FixedViewInfo> footerViewInfos = new ArrayList<FixedViewInfo>();
	/** The caller's adapter, without the header and footer rows. */
	private ListAdapter plainAdapter;
	/** Where the rows started before a layout took them off. */
	private int syncTop;

	public HP_ListView(Context context) {
		super(context);
	}

	public HP_ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HP_ListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addHeaderView(View v) {
		addHeaderView(v, null, true);
	}

	public void addHeaderView(View v, Object data, boolean isSelectable) {
		headerViewInfos.add(fixedView(v, data, isSelectable));
		// The adapter is set again so a new wrapper counts the added view; headers added before
		// any adapter are used by the first setAdapter.
		if (plainAdapter != null) {
			setAdapter(plainAdapter);
		}
	}

	public void addFooterView(View v) {
		addFooterView(v, null, true);
	}

	public void addFooterView(View v, Object data, boolean isSelectable) {
		footerViewInfos.add(fixedView(v, data, isSelectable));
		if (plainAdapter != null) {
			setAdapter(plainAdapter);
		}
	}

	public int getHeaderViewsCount() {
		return headerViewInfos.size();
	}

	public int getFooterViewsCount() {
		return footerViewInfos.size();
	}

	private FixedViewInfo fixedView(View v, Object data, boolean isSelectable) {
		FixedViewInfo info = new FixedViewInfo(this);
		info.view = v;
		info.data = data;
		info.isSelectable = isSelectable;
		return info;
	}

	/** With header or footer rows, the list's adapter (getAdapter) wraps the given one. */
	@Override
	public void setAdapter(ListAdapter adapter) {
		plainAdapter = adapter;
		boolean fixedViews = !headerViewInfos.isEmpty() || !footerViewInfos.isEmpty();
		// Without header or footer rows the caller's adapter is passed through; otherwise a new
		// wrapper is built on each call.
		super.setAdapter(adapter != null && fixedViews ? new FixedViewsAdapter(adapter) : adapter);
	}

	@Override
	protected void layoutChildren() {
		// The flag is saved and restored rather than cleared, and the finally block also clears
		// dataChanged when the method returns early.
		boolean blocked = blockLayoutRequests;
		blockLayoutRequests = true;
		try {
			invalidate();
			// With no items, every row and scrap view is dropped.
			if (adapter == null || itemCount == 0) {
				resetList();
				return;
			}
			// Must run while the rows are still attached, since their first top is what filling
			// starts from once the list is empty.
			onLayoutSync();
			int childCount = getChildCount();
			if (dataChanged) {
				// After a data change every row goes to scrap, since positions may no longer
				// match; otherwise rows are kept as active views by position for obtainView.
				for (int i = 0; i < childCount; i++) {
					recycler.addScrapView(getChildAt(i));
				}
			} else {
				recycler.fillActiveViews(childCount, firstPosition);
			}
			detachAllViewsFromParent();
			// Keeps the first position inside a list that shrank; for example, 10 items with
			// firstPosition 15 gives 9.
			firstPosition = Math.min(firstPosition, itemCount - 1);
			fillDown(firstPosition);
			// Called only after filling, so the recycler sees which active views obtainView took
			// back.
			recycler.reclaimActiveViews();
			int gap = getHeight() - listPadding.bottom - getScrollChildBottom();
			// When the last item is shown and ends above the bottom, the rows are moved down by
			// the gap, which also fills rows above. For example, with end 800 and last bottom 650,
			// the gap is 150; trackMotionScroll stops before the first item passes the top
			// padding.
			if (firstPosition + getChildCount() == itemCount && gap > 0) {
				trackMotionScroll(gap);
			}
		} finally {
			blockLayoutRequests = blocked;
			dataChanged = false;
		}
	}

	@Override
	protected void fillGap(boolean down) {
		if (down) {
			fillDown(firstPosition + getChildCount());
		} else {
			// firstPosition drops before each new row, so it always matches child 0 while rows are
			// inserted at the top.
			while (firstPosition > 0 && getFillChildTop() > listPadding.top) {
				firstPosition--;
				makeAndAddView(firstPosition, false);
			}
		}
	}

	private void fillDown(int position) {
		int end = getHeight() - listPadding.bottom;
		// Stops once the last row reaches the bottom edge or the items run out; the last row may
		// extend past the edge.
		while (position < itemCount && getFillChildBottom() < end) {
			makeAndAddView(position, true);
			position++;
		}
	}

	/** Makes the row of position and puts it below the rows when down, else above them. */
	private void makeAndAddView(int position, boolean down) {
		int edge = getItemEdge(position, down);
		View child = obtainView(position);
		ViewGroup.LayoutParams p = child.getLayoutParams();
		// The row's own params are kept when they already belong to this list, converted when they
		// do not, and replaced by the defaults when absent.
		LayoutParams lp = (LayoutParams) (p == null ? generateDefaultLayoutParams()
				: checkLayoutParams(p) ? p : generateLayoutParams(p));
		lp.viewType = adapter.getItemViewType(position);
		// Index -1 appends and 0 inserts at the front, so child order always matches adapter
		// order.
		addRow(child, down ? -1 : 0, lp);
		int width = getItemWidth(position);
		// Width is exact. Height is exact only for a positive fixed height; MATCH_PARENT and
		// WRAP_CONTENT both let the row measure itself without a limit.
		child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), lp.height > 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = child.getMeasuredHeight();
		// Going up, the edge is the row's bottom, so its top is the edge minus the measured
		// height.
		int top = down ? edge : edge - height;
		int left = getItemLeft(position);
		child.layout(left, top, left + width, top + height);
	}

	/** Called before a layout takes the rows off: remembers where they start. */
	protected void onLayoutSync() {
		// With no rows, as on the first layout, filling starts at the top padding.
		syncTop = getChildCount() > 0 ? getChildAt(0).getTop() : listPadding.top;
	}

	/** Asked first when a row is made: its top when it goes below the rows, else its bottom. */
	protected int getItemEdge(int position, boolean down) {
		return down ? getFillChildBottom() : getFillChildTop();
	}

	protected int getItemLeft(int position) {
		return listPadding.left;
	}

	protected int getItemWidth(int position) {
		return getWidth() - listPadding.left - listPadding.right;
	}

	/** Rows are added below while this is above the bottom edge. */
	protected int getFillChildBottom() {
		int count = getChildCount();
		return count > 0 ? getChildAt(count - 1).getBottom() : syncTop;
	}

	/** Rows are added above while this is below the top edge. */
	protected int getFillChildTop() {
		return getChildCount() > 0 ? getChildAt(0).getTop() : syncTop;
	}

	@Override
	protected int getScrollChildTop() {
		return getFillChildTop();
	}

	@Override
	protected int getScrollChildBottom() {
		return getFillChildBottom();
	}

	/** The caller's adapter with the header rows before its items and the footer rows after. */
	private class FixedViewsAdapter implements WrapperListAdapter {
		private final ListAdapter wrapped;

		FixedViewsAdapter(ListAdapter wrapped) {
			this.wrapped = wrapped;
		}

		/** The header or footer at position, or null for an item of the wrapped adapter. */
		private FixedViewInfo fixedView(int position) {
			// For example, with 2 headers, 5 items and 1 footer, positions 0-1 are headers, 2-6
			// are wrapped items 0-4, and 7 is footer 7-2-5=0.
			int headers = headerViewInfos.size();
			if (position < headers) {
				return headerViewInfos.get(position);
			}
			int footer = position - headers - wrapped.getCount();
			return footer >= 0 ? footerViewInfos.get(footer) : null;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return wrapped;
		}

		@Override
		public int getCount() {
			return headerViewInfos.size() + wrapped.getCount() + footerViewInfos.size();
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Always false, since header and footer rows may be unselectable.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			FixedViewInfo info = fixedView(position);
			return info != null ? info.isSelectable : wrapped.isEnabled(position - headerViewInfos.size());
		}

		@Override
		public Object getItem(int position) {
			FixedViewInfo info = fixedView(position);
			return info != null ? info.data : wrapped.getItem(position - headerViewInfos.size());
		}

		@Override
		public long getItemId(int position) {
			FixedViewInfo info = fixedView(position);
			// Header and footer rows have id -1.
			return info != null ? -1 : wrapped.getItemId(position - headerViewInfos.size());
		}

		@Override
		public boolean hasStableIds() {
			return wrapped.hasStableIds();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FixedViewInfo info = fixedView(position);
			return info != null ? info.view
					: wrapped.getView(position - headerViewInfos.size(), convertView, parent);
		}

		@Override
		public int getItemViewType(int position) {
			FixedViewInfo info = fixedView(position);
			// Header and footer rows report ITEM_VIEW_TYPE_HEADER_OR_FOOTER, so HP_AbsListView
			// removes them instead of keeping them for reuse; the type count stays the wrapped
			// adapter's.
			return info != null ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER
					: wrapped.getItemViewType(position - headerViewInfos.size());
		}

		@Override
		public int getViewTypeCount() {
			return wrapped.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return getCount() == 0;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers go to the wrapped adapter, so its data changes reach the list through this
			// wrapper.
			wrapped.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			wrapped.unregisterDataSetObserver(observer);
		}
	}
}
