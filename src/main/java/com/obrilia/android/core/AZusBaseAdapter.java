/*
 * Base for list adapters whose rows may hold ImageViewEx: getView hands row building to getMyView
 * and records each row it returns in viewItems, which BaseActivity.recycleImageViewEx walks on
 * stop and then empties with clearViewItems.
 */
package com.obrilia.android.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashSet;
import java.util.Set;

import unnamed.LogUtils;

/**
 * 凡继承BaseAdapter的Adapter必须继承此类，
 * 否则构造出来的view内嵌ImageViewEx的图片无法自动回收
 */
public abstract class AZusBaseAdapter extends BaseAdapter {
	protected Set<View> viewItems = new HashSet<View>();

	public void clearViewItems() {
		viewItems.clear();
	}

	/**
	 * 子类覆写此方法用于构造view
	 */
	abstract public View getMyView(int position, View convertView, ViewGroup parent);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		View v = getMyView(position, convertView, parent);
		// If a convertView was offered but getMyView built a different view, the error is logged
		// and null is returned untracked; reused rows and rows built when convertView is null are
		// tracked.
		if (v != null) {
			// 走异步加载必须复用，回收很困难
			if (convertView != null && v != convertView) {
				LogUtils.logError("Tag", "getMyView,must reuse convertView");
			} else {
				if (!viewItems.contains(v)) {
					viewItems.add(v);
				}
				view = v;
			}
		}
		return view;
	}

	public Set<View> getViewItems() {
		return viewItems;
	}
}
