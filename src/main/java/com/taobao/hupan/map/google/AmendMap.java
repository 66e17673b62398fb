/*
 * Converts points for the Baidu map in two ways. A GCJ-02 point goes straight through
 * chinaToBaidu, and a GPS reading goes through AmendNoMap.gpsToChina first. Both paths work in
 * degrees internally and return a GeoPoint in E6 integers.
 */
package com.taobao.hupan.map.google;

import com.baidu.mapapi.GeoPoint;

/**
 * Moves positions onto the Baidu map, whose datum (BD-09) is offset from Google's China datum
 * (GCJ-02) and from GPS (WGS-84).
 */
public class AmendMap {

	/**
	 * Factor applied to degrees inside the sine and cosine of chinaToBaidu.
	 */
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	/**
	 * A point given in Google's datum (type 1: topic places and directions answers) on the Baidu
	 * map.
	 */
	public static GeoPoint convertToBaidu09Coord(GeoPoint point, int type) {
		// E6 integers become degrees here. The result array is {longitude, latitude} and GeoPoint
		// takes latitude first, hence p[1] before p[0].
		double[] p = chinaToBaidu(point.getLongitudeE6() / 1E6, point.getLatitudeE6() / 1E6);
		return new GeoPoint((int) (p[1] * 1E6), (int) (p[0] * 1E6));
	}

	/**
	 * A GPS position on the Baidu map.
	 */
	public static GeoPoint alMapGpsToLongLat(double longitude, double latitude) {
		double[] china = AmendNoMap.gpsToChina(longitude, latitude);
		double[] p = chinaToBaidu(china[0], china[1]);
		return new GeoPoint((int) (p[1] * 1E6), (int) (p[0] * 1E6));
	}

	private static double[] chinaToBaidu(double longitude, double latitude) {
		// Treats the point as polar coordinates, nudges the radius and the angle by small sine and
		// cosine terms, then shifts the result by fixed offsets in degrees.
		double z = Math.sqrt(longitude * longitude + latitude * latitude) + 0.00002 * Math.sin(latitude * X_PI);
		double theta = Math.atan2(latitude, longitude) + 0.000003 * Math.cos(longitude * X_PI);
		return new double[] { z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006 };
	}
}
