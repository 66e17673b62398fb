/*
 * Subclasses supply the rows, the SectionIndexer mapping and the header binding. getView wraps
 * getAmazingView so every row is told whether it starts its section. As the list's scroll
 * listener, the adapter passes the first visible position to
 * SosUniversalListView.configureHeaderView, which asks getPinnedHeaderState how to draw the pinned
 * header.
 */
package com.taobao.hupan.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * Adapter of a sectioned SosUniversalListView: rows come from getAmazingView, the first row of
 * each section shows the section header, and the list's pinned header follows the section of its
 * first visible row.
 */
public abstract class SosUniversalAdapter extends BaseAdapter implements SectionIndexer,
		AbsListView.OnScrollListener {
	public static final int PINNED_HEADER_GONE = 0;
	public static final int PINNED_HEADER_VISIBLE = 1;
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	public SosUniversalAdapter() {
	}

	/**
	 * GONE with no row, PUSHED_UP on the last row of a section (the next section's header pushes
	 * the pinned one up), else VISIBLE.
	 */
	public int getPinnedHeaderState(int position) {
		// Relies on getSectionForPosition returning a negative value for positions outside any
		// section.
		if (position < 0 || getCount() == 0 || getSectionForPosition(position) < 0) {
			return PINNED_HEADER_GONE;
		}
		int section = getSectionForPosition(position);
		// With sections starting at 0, 5 and 9, position 4 is 5 - 1 and is PUSHED_UP while 3 is
		// VISIBLE. The last section's rows stay VISIBLE only if getPositionForSection returns -1
		// past the last section.
		int nextSectionPosition = getPositionForSection(section + 1);
		if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (view instanceof SosUniversalListView) {
			((SosUniversalListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = getAmazingView(position, convertView, parent);
		// True only where the row's section starts: with sections at 0 and 5, rows 0 and 5.
		bindSectionHeader(view, position,
				getPositionForSection(getSectionForPosition(position)) == position);
		return view;
	}

	protected abstract void onNextPageRequested(int page);

	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	/**
	 * Shows the section of position in the pinned header, with alpha 0..255.
	 */
	public abstract void configurePinnedHeader(View header, int position, int alpha);
}
