/*
 * Tells registered listeners the network type and subtype, first at init and then whenever either
 * value changes. init reads the current pair, reports it to every listener and stores it as the
 * baseline. onReceive rereads the pair only while a network is available, notifies listeners when
 * it differs from the baseline, and then stores it.
 */
package org.garnevio.android.library.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Vector;

import org.garnevio.android.utils.NetworkUtils;

/**
 * 网络状态更改Receiver
 * 
 * 支持多个OnConnectionChangeListener变更事件监听
 * 
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	private Vector<OnConnectionChangeListener> listeners = new Vector<OnConnectionChangeListener>();
	
	public ConnectionChangeReceiver() {
		super();
	}
	
	/**
	 * Element 0 is the network type and element 1 the subtype, in the order passed to listeners.
	 * The field is null until init or the first reported change.
	 */
	private String[] lastConnectionInfo = null;
	
	/**
	 * 注册OnConnectionChangeListener监听
	 */
	public ConnectionChangeReceiver addListener(OnConnectionChangeListener listener) {
		if ( listener != null ) {
			if ( !listeners.contains(listener) ) {
				listeners.add(listener);
			}
		}
		
		return this;
	}
	
	/**
	 * 清除OnConnectionChangeListener监听
	 */
	public void removeListener(OnConnectionChangeListener listener) {
		if ( listeners.contains(listener) ) {
			listeners.remove(listener);
		}
	}

	/**
	 * init
	 */
	public void init(Context context) {
		// A null context skips both the read and the reports, leaving the baseline unset.
		if ( context != null ) {
			lastConnectionInfo = NetworkUtils.getConnectionInfo(context);
			if ( lastConnectionInfo != null ) {
				for( OnConnectionChangeListener listener : listeners ) {
					listener.onConnectionChange(context, lastConnectionInfo[0], lastConnectionInfo[1]);
				}
			}
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// While no network is available nothing is read and the baseline is kept, so reconnecting
		// to the same network produces no event.
		if ( context != null && NetworkUtils.isNetworkAvailable(context) ) {
			String[] res = NetworkUtils.getConnectionInfo(context);
			
			if ( res != null ) {			
				boolean differ = false;
				
				if ( lastConnectionInfo == null ) {
					differ = true;
				} else {
					// equals is called on the stored values, so both elements must be non-null
					// once a baseline exists.
					if ( !lastConnectionInfo[0].equals(res[0]) ||
						 !lastConnectionInfo[1].equals(res[1])
						) {
						differ = true;
					}
				}
				
				if ( differ ) {
					for( OnConnectionChangeListener listener : listeners ) {
						listener.onConnectionChange(context, res[0], res[1]);
					}
					
					lastConnectionInfo = res;
				}
			}
		}		
	}
}
