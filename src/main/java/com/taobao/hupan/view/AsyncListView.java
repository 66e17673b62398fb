/*
 * Adds nothing to ListViewEx; having only the two-argument constructor, it is built from layout
 * XML.
 */
package com.taobao.hupan.view;

import android.content.Context;
import android.util.AttributeSet;

import com.obrilia.android.core.ListViewEx;

/**
 * The timeline's list: a ListViewEx (rows of network images) placed in layouts by this name.
 */
public class AsyncListView extends ListViewEx {

	public AsyncListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
