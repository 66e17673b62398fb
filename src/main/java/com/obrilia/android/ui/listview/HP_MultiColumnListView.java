/*
 * Lays out list rows in side-by-side columns on top of HP_ListView, which asks this class where
 * each row goes through getItemEdge, getItemLeft and getItemWidth, and how far filling and
 * scrolling have reached through the getFill and getScroll hooks. Each position is tied to a
 * column the first time it is placed, and later calls look it up in columnOfPosition. onLayoutSync
 * must run before rows are placed, because it sets each column's left edge and width for the
 * current view width. resetList and the re-layout in fillGap always clear the position map and the
 * column bounds together, so the two never disagree.
 */
package com.obrilia.android.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.obrilia.android.ui.internal.HP_AbsListView;
import com.obrilia.android.ui.internal.HP_ListView;

import unnamed.ColumnTracker;
import unnamed.ListColumnTracker;

/**
 * A list whose rows stand in columns of equal width (two unless setColumnCount says otherwise).
 * A new row goes to the column that ends highest and keeps that column when it is scrolled off
 * and back; header and footer rows span all columns.
 */
public class HP_MultiColumnListView extends HP_ListView {
	/**
	 * One tracker per column, index i counting from the left. setColumnCount replaces the whole
	 * array.
	 */
	private ColumnTracker[] columns;
	/**
	 * Spans the full inner width from the left padding. columnOf hands it out for header and
	 * footer rows instead of a column.
	 */
	private final ListColumnTracker fixedColumn = new ListColumnTracker(this);
	/** The column (its default bound) of each row laid out so far, by position. */
	private final SparseIntArray columnOfPosition = new SparseIntArray();
	/** Where an empty column starts: the top padding on a first layout, else its remembered top. */
	private int columnsStart;

	public HP_MultiColumnListView(Context context) {
		super(context);
		setColumnCount(2);
	}

	public HP_MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setColumnCount(2);
	}

	public HP_MultiColumnListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setColumnCount(2);
	}

	/** Lays the rows out anew in count columns, from the first item. */
	public void setColumnCount(int count) {
		columns = new ColumnTracker[count];
		for (int i = 0; i < count; i++) {
			columns[i] = new ColumnTracker(this, i);
		}
		resetList();
		dataChanged = true;
		requestLayout();
	}

	public boolean isFixedView(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		return lp instanceof HP_AbsListView.LayoutParams
				&& ((HP_AbsListView.LayoutParams) lp).viewType == ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
	}

	/** Top of the highest column. */
	public int getColumnsTop() {
		int top = Integer.MAX_VALUE;
		for (ColumnTracker column : columns) {
			top = Math.min(top, column.getTopMost());
		}
		return top;
	}

	/** Bottom of the lowest column. */
	public int getColumnsBottom() {
		int bottom = Integer.MIN_VALUE;
		for (ColumnTracker column : columns) {
			bottom = Math.max(bottom, column.getBottomMost());
		}
		return bottom;
	}

	@Override
	protected void resetList() {
		super.resetList();
		columnOfPosition.clear();
		for (ColumnTracker column : columns) {
			column.clearBounds();
		}
	}

	/** Each column remembers its top, then the columns get their places for the current width. */
	@Override
	protected void onLayoutSync() {
		super.onLayoutSync();
		// nextTop adds this to the bottom of an empty column. It is the top padding when nothing
		// is on screen, and otherwise 0.
		columnsStart = getChildCount() == 0 ? listPadding.top : 0;
		for (ColumnTracker column : columns) {
			column.resetBottomBound();
		}
		// Example: a 740-pixel view with 10 pixels of padding on each side gives width 720, so two
		// columns get lefts 10 and 370 and width 360 each. Integer division drops the remainder,
		// so with three columns and width 100 each column is 33 wide and one pixel stays empty at
		// the right.
		int width = getWidth() - listPadding.left - listPadding.right;
		for (int i = 0; i < columns.length; i++) {
			ColumnTracker.setColumnLeft(columns[i], listPadding.left + i * (width / columns.length));
			ColumnTracker.setTopBound(columns[i], width / columns.length);
		}
		ColumnTracker.setColumnLeft(fixedColumn, listPadding.left);
		ColumnTracker.setTopBound(fixedColumn, width);
	}

	/**
	 * Rows filled in upwards after a data change may reach the first item with the columns
	 * starting at different heights: then the rows are laid out again from the first item down.
	 */
	@Override
	protected void fillGap(boolean down) {
		super.fillGap(down);
		// Only an upward fill that reached position 0 can leave the columns starting at different
		// heights. A downward fill, or one that stopped earlier, is left as it is.
		if (!down && firstPosition == 0 && columnsUneven()) {
			// The new start is the first child's top or the top padding, whichever is higher on
			// screen, so rows pulled down past the padding are not pushed lower.
			int top = Math.min(getChildAt(0).getTop(), listPadding.top);
			// Every child goes to the recycler before the views are detached, so the refill below
			// can reuse them instead of inflating new ones.
			for (int i = 0; i < getChildCount(); i++) {
				recycler.addScrapView(getChildAt(i));
			}
			detachAllViewsFromParent();
			// With the column memory cleared, every position picks its column again in order from
			// position 0, which lines the column tops up.
			columnOfPosition.clear();
			for (ColumnTracker column : columns) {
				column.clearBounds();
			}
			columnsStart = top;
			super.fillGap(true);
		}
	}

	/** True when the highest rows of the columns do not start at one height. */
	private boolean columnsUneven() {
		// For each column, takes the first non-header child in child order whose left edge matches
		// the column, and compares its top with the first such top seen. A column with no child is
		// skipped, so a single filled column never counts as uneven.
		Integer top = null;
		for (ColumnTracker column : columns) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child.getLeft() == column.getColumnLeft() && !isFixedView(child)) {
					if (top != null && top != child.getTop()) {
						return true;
					}
					top = child.getTop();
					break;
				}
			}
		}
		return false;
	}

	@Override
	protected int getItemEdge(int position, boolean down) {
		ColumnTracker column = columnOf(position, down);
		// Going down, a row starts at the next free top of its column. Going up, it ends at the
		// column's current topmost edge.
		return down ? nextTop(column) : column.getTopMost();
	}

	@Override
	protected int getItemLeft(int position) {
		return columnOf(position, true).getColumnLeft();
	}

	/** The column width is kept in the tracker's top bound. */
	@Override
	protected int getItemWidth(int position) {
		return columnOf(position, true).getTopBound();
	}

	@Override
	protected int getFillChildBottom() {
		// Reports how far the shortest column reaches, as the minimum of nextTop over all columns.
		int bottom = Integer.MAX_VALUE;
		for (ColumnTracker column : columns) {
			bottom = Math.min(bottom, nextTop(column));
		}
		return bottom;
	}

	@Override
	protected int getFillChildTop() {
		// Reports the lowest column top, the maximum of getTopMost over all columns, for filling
		// upwards.
		int top = Integer.MIN_VALUE;
		for (ColumnTracker column : columns) {
			top = Math.max(top, column.getTopMost());
		}
		return top;
	}

	@Override
	protected int getScrollChildTop() {
		return getColumnsTop();
	}

	@Override
	protected int getScrollChildBottom() {
		return getColumnsBottom();
	}

	/**
	 * The column of the row at position: all columns for a header or footer, else the one it
	 * had, else the one ending highest (going down) or starting lowest (going up).
	 */
	private ColumnTracker columnOf(int position, boolean down) {
		if (adapter.getItemViewType(position) == ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
			return fixedColumn;
		}
		// Returns -1 for a position not yet placed. Any index outside 0..columns.length-1 is
		// ignored, and the column is chosen again.
		int index = columnOfPosition.get(position, -1);
		if (index >= 0 && index < columns.length) {
			return columns[index];
		}
		ColumnTracker best = columns[0];
		for (ColumnTracker column : columns) {
			// The strict comparison keeps the earlier column on a tie, so with two level columns a
			// new row goes to column 0. Example going down: next tops of 300 and 250 pick column
			// 1.
			if (down ? nextTop(column) < nextTop(best) : column.getTopMost() > best.getTopMost()) {
				best = column;
			}
		}
		// Remembered so that later calls for this position, from either direction, return the same
		// column without comparing again.
		columnOfPosition.put(position, best.getDefaultBound());
		return best;
	}

	/** Top of the next row of column: below its lowest child, or where an empty column starts. */
	private int nextTop(ColumnTracker column) {
		// The column counts as non-empty if any child sits at its left edge or any header or
		// footer is on screen. Only a column with none of those gets columnsStart added to its
		// bottom.
		int bottom = column.getBottomMost();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getLeft() == column.getColumnLeft() || isFixedView(child)) {
				return bottom;
			}
		}
		return bottom + columnsStart;
	}
}
