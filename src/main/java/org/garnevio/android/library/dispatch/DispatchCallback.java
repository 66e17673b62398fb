/*
 * Storage implements it for byte[], so each queued trace is appended.
 */
package org.garnevio.android.library.dispatch;

/**
 * 对象处理回调，由ObjectDispatcher逐个调用
 * 
 */
public interface DispatchCallback<T> {

	public void onDispatch(T obj);
}
