/*
 * Holds what a list-like view group needs however its rows are placed: the adapter position of the
 * first child, the item count, and the click and long-click listeners. Visible positions come from
 * firstPosition and the child count, and item lookups go through getAdapter, which subclasses
 * supply.
 */
package com.obrilia.android.ui.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import unnamed.ItemClickListener;
import unnamed.ItemLongClickListener;

/**
 * A view group whose children come from an Adapter. Child i shows the item at firstPosition + i;
 * itemCount is the adapter's count.
 */
public abstract class HP_AdapterView<T extends Adapter> extends ViewGroup {
	/**
	 * Adapter position of child 0; itemCount is kept by the subclass.
	 */
	public int firstPosition;
	public int itemCount;
	private ItemClickListener onItemClickListener;
	private ItemLongClickListener onItemLongClickListener;

	public HP_AdapterView(Context context) {
		super(context);
	}

	public HP_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HP_AdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public void setOnItemClickListener(ItemClickListener listener) {
		onItemClickListener = listener;
	}

	public ItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	public void setOnItemLongClickListener(ItemLongClickListener listener) {
		// Setting a listener also makes the view long-clickable, which HP_AbsListView checks
		// before it arms a long press.
		if (!isLongClickable()) {
			setLongClickable(true);
		}
		onItemLongClickListener = listener;
	}

	public ItemLongClickListener getOnItemLongClickListener() {
		return onItemLongClickListener;
	}

	/**
	 * Hands the click on the item at position to the listener; false when there is none.
	 */
	public boolean performItemClick(View view, int position, long id) {
		if (onItemClickListener == null) {
			return false;
		}
		// The click sound plays only when there is a listener.
		playSoundEffect(SoundEffectConstants.CLICK);
		onItemClickListener.onItemClick(this, view, position, id);
		return true;
	}

	public int getCount() {
		return itemCount;
	}

	public int getFirstVisiblePosition() {
		return firstPosition;
	}

	public int getLastVisiblePosition() {
		// Gives firstPosition - 1 when there are no children.
		return firstPosition + getChildCount() - 1;
	}

	public Object getItemAtPosition(int position) {
		T adapter = getAdapter();
		// Negative positions return null without asking the adapter; positions past the count are
		// still passed on.
		return adapter == null || position < 0 ? null : adapter.getItem(position);
	}

	public long getItemIdAtPosition(int position) {
		T adapter = getAdapter();
		// Returns -1 for the same cases that return null above.
		return adapter == null || position < 0 ? -1 : adapter.getItemId(position);
	}
}
