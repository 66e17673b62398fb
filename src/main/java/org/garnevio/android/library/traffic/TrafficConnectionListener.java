/*
 * Splits this uid's traffic into Wi-Fi and mobile totals by sampling its byte counters on each
 * connection change. A sample is credited to the network type active before the change, or to the
 * new type on the first change. finish takes one last sample for the current type. The getters
 * read the totals kept by its TrafficTracker.
 */
package org.garnevio.android.library.traffic;

import android.content.Context;

import org.garnevio.android.library.connection.OnConnectionChangeListener;
import org.garnevio.android.utils.StringUtils;

/**
 * 流量监听
 * 
 */
public class TrafficConnectionListener implements OnConnectionChangeListener {
	
	private TrafficTracker tracker = new TrafficTracker();
	
	private String networkType = "";
	
	/**
	 * Defaults to 0, so setUid must be called before the first sample to track another uid.
	 */
	private int uid = 0;
	
	/**
	 * 设置跟踪的Uid
	 */
	public void setUid(int uid) {
		this.uid = uid;
	}

	/**
	 * 停止处理
	 */
	public void finish() {
		TrafficSnapshot traffic = TrafficReader.getUidTraffic(uid);
		updateTraffic(false, networkType, traffic);
	}
	
	@Override
	public void onConnectionChange(Context context, String networkType, String subNetwork) {
		TrafficSnapshot traffic = TrafficReader.getUidTraffic(uid);
		if ( traffic != null ) {
			if ( !StringUtils.isEmpty(this.networkType) ) {
				updateTraffic(false, this.networkType, traffic);
			} else {
				updateTraffic(false, networkType, traffic);
			}
		}
		
		// Stored after sampling, so the next change credits its traffic to the network being left.
		this.networkType = networkType;
	}
	
	private void updateTraffic(boolean pageFinished, String networkType, TrafficSnapshot traffic) {
		if ( traffic != null && !StringUtils.isEmpty(networkType) ) {
			// Any non-empty type other than exactly "Wi-Fi" counts as mobile. Every call here
			// passes pageFinished as false, so each sample is recorded.
			if ( networkType.equals("Wi-Fi"))  {
				if ( !pageFinished ) {
					tracker.recordWifi(traffic);
				} 
			} else {
				if ( !pageFinished ) {
					tracker.recordMobile(traffic);
				} 
			}
		}
	}
	
	public long getMobileTotal() {
		return tracker.getMobileTotal();
	}
	
	public long getWifiTotal() {
		return tracker.getWifiTotal();
	}
	
	public long getMobileRx() {
		return tracker.getMobileRx();
	}
	
	public long getMobileTx() {
		return tracker.getMobileTx();
	}
	
	public long getWifiRx() {
		return tracker.getWifiRx();
	}
	
	public long getWifiTx() {
		return tracker.getWifiTx();
	}
}
