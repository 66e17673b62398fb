/*
 * Applies the GCJ-02 offset to a GPS position. gpsToChina computes it in degrees as {longitude,
 * latitude}, and alMapGpsToLongLat repacks that as an android.graphics.Point in E6 integers.
 * AmendMap reuses gpsToChina before its own Baidu shift.
 */
package com.taobao.hupan.map.google;

import android.graphics.Point;

/**
 * Corrects a GPS (WGS-84) position to the datum of maps in China (GCJ-02), where Google's maps and
 * the server's places are drawn. Outside China the position stays as it is.
 */
public class AmendNoMap {

	/**
	 * A and EE enter only the step that turns the polynomial offsets into degrees.
	 */
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	/**
	 * Returns the corrected position in E6 units, x = latitude and y = longitude.
	 */
	public static Point alMapGpsToLongLat(double longitude, double latitude) {
		double[] p = gpsToChina(longitude, latitude);
		return new Point((int) (p[1] * 1E6), (int) (p[0] * 1E6));
	}

	/**
	 * {longitude, latitude} in GCJ-02 for a WGS-84 position.
	 */
	static double[] gpsToChina(double longitude, double latitude) {
		// A rough box around China. A point outside it, such as longitude 2.35 and latitude 48.85,
		// comes back unchanged.
		if (longitude < 72.004 || longitude > 137.8347 || latitude < 0.8293 || latitude > 55.8271) {
			return new double[] { longitude, latitude };
		}
		// The offset polynomials work on distances from longitude 105 and latitude 35.
		double x = longitude - 105.0;
		double y = latitude - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		double radLat = latitude / 180.0 * Math.PI;
		double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		// Each offset is scaled by 180 over π times a curvature term built from A, EE and the sine
		// of the latitude, so that it can be added to degrees. The longitude term is also divided
		// by the cosine of the latitude.
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { longitude + dLon, latitude + dLat };
	}
}
