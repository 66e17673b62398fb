/*
 * Holds a pair of received and sent byte counts. It serves both as a single raw counter reading
 * and as a running per-network total, and getTotal adds the two.
 */
package org.garnevio.android.library.traffic;

/**
 * 流量快照
 * 只是一个流量快照，基本的收发流量内容
 * 通过捕获的快照，根据进入网络处理模块的变更，跟踪为各网络类型的流量总额
 * 
 */
public class TrafficSnapshot {

	public long getTxBytes() {
		return txBytes;
	}

	public void setTxBytes(long txBytes) {
		this.txBytes = txBytes;
	}

	public long getRxBytes() {
		return rxBytes;
	}

	public void setRxBytes(long rxBytes) {
		this.rxBytes = rxBytes;
	}

	/**
	 * 总的流量
	 * 每次变更网络时，检查这次和上次之间的流量数
	 */
	private long txBytes = 0;
	
	private long rxBytes = 0;
	
	public long getTotal() {
		return rxBytes + txBytes;
	}
}
