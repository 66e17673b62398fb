/*
 * Two callbacks: one receives a reloaded data list, one takes no arguments.
 */
package com.obrilia.android.database;

import java.util.List;

/**
 * 用于提供Adapter需要重新加载的接口
 * 
 *
 */
public interface IDataCacheChangeAdapter {
	public void dataChange(List<?> data);

	public void recycle();

}
