/*
 * Receives the context and the new network type and subtype names.
 */
package org.garnevio.android.library.connection;

import android.content.Context;

/**
 * 网络状态更改监听
 * 
 */
public interface OnConnectionChangeListener {

	public void onConnectionChange(Context context, String networkType, String subNetwork);
}
