/*
 * Reads the cumulative received and sent byte counts for a uid. On SDK 8 and above it first calls
 * TrafficStats.getUidRxBytes or getUidTxBytes by reflection. If that gives no positive count, or
 * on older systems, it parses the number in tcp_rcv or tcp_snd under /proc/uid_stat/<uid>.
 * getUidTraffic puts both counts into a new snapshot, and a count that cannot be found is reported
 * as 0.
 */
package org.garnevio.android.library.traffic;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.garnevio.android.utils.ReflectUtils;
import org.garnevio.android.utils.SystemUtils;

/**
 * 流量获取
 * 
 * 根据当前的系统以及能否获取到流量统计数据，选定所采用的 getUidRxBytes/getUidTxBytes 方式
 * 
 * 注：2.2或以上的才转为 TrafficStats 获取，否则读取 /proc/uid_stat 下的文件
 * 
 */
public class TrafficReader {

	/*
	 * 字符串读取
	 */
	private static String readStream(FileInputStream inStream) {
		// Collects the whole stream into a string using the platform default charset and closes
		// the stream. On a read error the partial data is dropped and an empty string is returned.
		String result = "";
		
		ByteArrayOutputStream bos = null;
		try {
			bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ( (len = inStream.read(buffer)) != -1 ) {
				bos.write(buffer, 0, len);
			}

			result = bos.toString();
			
		} catch (IOException e) {
		} finally {
			if ( bos != null ) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if ( inStream != null ) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return result;
	}

	/*
	 * getUidRxBytes，android.net.TrafficStats
	 */
	private static long readUidRxBytes(int uid) {
		long returnLong = 0;
		long tmp = 0;
		Object[] args = new Object[] {uid};
		Object obj = ReflectUtils.invokeStaticMethod("android.net.TrafficStats", "getUidRxBytes", args, new Class[] {Integer.TYPE});
		
		// TrafficStats returns -1 for an unsupported count; that value, a null result and a
		// non-Long result all become 0.
		if ( obj != null && obj instanceof Long ) {
			tmp = (Long)obj;
			if ( tmp == -1 ) {
				tmp = 0;
			}
			returnLong = tmp;
		}
		
		return returnLong;
	}
	
	/*
	 * getUidTxBytes，android.net.TrafficStats
	 */
	private static long readUidTxBytes(int uid) {
		long returnLong = 0;
		long tmp = 0;
		Object[] args = new Object[] {uid};
		Object obj = ReflectUtils.invokeStaticMethod("android.net.TrafficStats", "getUidTxBytes", args, new Class[] {Integer.TYPE});
		
		// As for received bytes, -1 and missing or non-Long results become 0.
		if ( obj != null && obj instanceof Long ) {
			tmp = (Long)obj;
			if ( tmp == -1 ) {
				tmp = 0;
			}
			returnLong = tmp;
		}
		
		return returnLong;
	}
	
	/**
	 * 接收流量
	 */
	public static long getUidRxBytes(int uid) {
		long uidRxBytes = 0;
		
		if ( SystemUtils.getSdkVersion() >= 8 ) {
			uidRxBytes = readUidRxBytes(uid);
			// Only a positive count is returned here. A zero from TrafficStats is treated like a
			// failure and falls through to the file read.
			if ( uidRxBytes > 0 ) {
				return uidRxBytes;
			}
		}
		
		uidRxBytes = 0;
		String uidRxLines = "";
		
		FileInputStream inStream = null;
		// For example, uid 10050 reads /proc/uid_stat/10050/tcp_rcv. The file holds one decimal
		// number, which is trimmed before parsing.
		String uidRxFile = "/proc/uid_stat/" + String.valueOf(uid) + "/tcp_rcv";
		File file = new File(uidRxFile);
		// When the file is absent, the result stays 0.
		if ( file.exists() ) {
			try {
				inStream = new FileInputStream(file);
				uidRxLines = readStream(inStream);
		        uidRxBytes = Long.parseLong(uidRxLines.trim());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if ( inStream != null ) {
					try {
						inStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return uidRxBytes;
	}

	/**
	 * 发送流量
	 */
	public static long getUidTxBytes(int uid) {
		long uidTxBytes = 0;
		
		if ( SystemUtils.getSdkVersion() >= 8 ) {
			uidTxBytes = readUidTxBytes(uid);
			if ( uidTxBytes > 0 ) {
				return uidTxBytes;
			}
		}
		
		uidTxBytes = 0;
		String uidTxLines = "";
		
		FileInputStream inStream = null;
		// Same layout as the received-bytes file. For example, uid 10050 reads
		// /proc/uid_stat/10050/tcp_snd.
		String uidTxFile = "/proc/uid_stat/" + String.valueOf(uid) + "/tcp_snd";
		File file = new File(uidTxFile);
		if ( file.exists() ) {
			try {
				inStream = new FileInputStream(file);
				uidTxLines = readStream(inStream);
		        uidTxBytes = Long.parseLong(uidTxLines.trim());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if ( inStream != null ) {
					try {
						inStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return uidTxBytes;
	}
	
	/**
	 * 获取总的流量快照
	 */
	public static TrafficSnapshot getUidTraffic(int uid) {
		TrafficSnapshot traffic = new TrafficSnapshot();
		
		// Sent bytes are read before received bytes, so the two counters are sampled at slightly
		// different moments.
		traffic.setTxBytes( getUidTxBytes(uid) );
		traffic.setRxBytes( getUidRxBytes(uid) );
		
		return traffic;
	}
}
