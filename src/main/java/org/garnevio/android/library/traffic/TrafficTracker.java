/*
 * Turns successive cumulative counter readings into separate mobile and Wi-Fi totals. Each record
 * call subtracts the previous reading from the new one and adds both differences to the chosen
 * network's totals, then keeps the new reading as the baseline. The first reading only sets the
 * baseline. Every method runs under the tracker's own lock, so a getter never sees a half-applied
 * update.
 */
package org.garnevio.android.library.traffic;

/**
 * 流量跟踪处理
 * 
 * 通过目前TrafficSnapshot的快照结果，处理为Mobile和Wifi的流量数字
 * 
 */
public class TrafficTracker {
	
	/**
	 * Each record call adds the latest delta to these totals.
	 */
	private TrafficSnapshot mobileTraffic = null;
	private TrafficSnapshot wifiTraffic = null;
	/**
	 * One baseline is shared by both record methods, so a Wi-Fi reading taken after a mobile one
	 * is measured from the mobile reading.
	 */
	private TrafficSnapshot lastSnapshot = null;
	
	public TrafficTracker() {
		mobileTraffic = new TrafficSnapshot();
		wifiTraffic = new TrafficSnapshot();
	}

	/**
	 * 当前移动网络流量总计
	 */
	public synchronized long getMobileTotal() {
		long total = mobileTraffic != null ? mobileTraffic.getTotal() : 0;
		
		return total;
	}
	
	/**
	 * 当前Wifi流量总计
	 */
	public synchronized long getWifiTotal() {
		long total = wifiTraffic != null ? wifiTraffic.getTotal() : 0;
		
		return total;
	}
	
	/**
	 * 当前移动网络接收流量总计
	 */
	public synchronized long getMobileRx() {
		long total = mobileTraffic != null ? mobileTraffic.getRxBytes() : 0;
		
		return total;
	}
	
	/**
	 * 当前移动网络发送流量总计
	 */
	public synchronized long getMobileTx() {
		long total = mobileTraffic != null ? mobileTraffic.getTxBytes() : 0;
		
		return total;
	}
	
	/**
	 * 当前wifi收流量
	 */
	public synchronized long getWifiRx() {
		long total = wifiTraffic != null ? wifiTraffic.getRxBytes() : 0;
		
		return total;
	}
	
	/**
	 * 当前wifi发流量
	 */
	public synchronized long getWifiTx() {
		long total = wifiTraffic != null ? wifiTraffic.getTxBytes() : 0;
		
		return total;
	}
	
	/**
	 * 记录流量
	 * 为第一次回调时，只完成上一次快照的初始化，并不记录包长
	 */
	public void recordMobile(TrafficSnapshot trafficItem) {
		synchronized( this ) {
			if ( trafficItem != null ) {
				if ( lastSnapshot != null ) {
					long tmpRx = trafficItem.getRxBytes() - lastSnapshot.getRxBytes();
					long tmpTx = trafficItem.getTxBytes() - lastSnapshot.getTxBytes();
					// A delta is added only when both directions grew. For example, a previous
					// reading of rx 1000 and tx 400 followed by rx 1500 and tx 400 gives a tx
					// delta of 0, so the 500 received bytes are not counted.
					if ( tmpTx > 0 && tmpRx > 0 ) {
						mobileTraffic.setRxBytes(mobileTraffic.getRxBytes() + tmpRx);
						mobileTraffic.setTxBytes(mobileTraffic.getTxBytes() + tmpTx);
					}
				}
				// The baseline moves to the new reading even when nothing was added, including
				// when the counters dropped.
				lastSnapshot = trafficItem;
			}
		}
	}

	/**
	 * 记录流量
	 * 为第一次回调时，只完成上一次快照的初始化，并不记录包长
	 */
	public void recordWifi(TrafficSnapshot trafficItem) {
		synchronized( this ) {
			if ( trafficItem != null ) {
				if ( lastSnapshot != null ) {
					long tmpRx = trafficItem.getRxBytes() - lastSnapshot.getRxBytes();
					long tmpTx = trafficItem.getTxBytes() - lastSnapshot.getTxBytes();
					// Same rule as for mobile: both deltas must be positive for either one to be
					// added.
					if ( tmpTx > 0 && tmpRx > 0 ) {
						wifiTraffic.setRxBytes(wifiTraffic.getRxBytes() + tmpRx);
						wifiTraffic.setTxBytes(wifiTraffic.getTxBytes() + tmpTx);
					}
				}
				lastSnapshot = trafficItem;
			}
		}		
	}
}
