/*
 * Location overlay that hands the library's drawMyLocation callback to drawOwnLocation, which
 * subclasses implement to draw the current position.
 */
package com.taobao.hupan.map.google;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;

public abstract class ILocationOverlay extends MyLocationOverlay {
	public ILocationOverlay(Bitmap mercatorBitmap, Point hotSpot, Context context, MapView mapView) {
		super(context, mapView);
	}
	
	@Override
	protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when) {
		// All arguments pass through unchanged, and the superclass drawing is never invoked.
		drawOwnLocation(canvas, mapView, lastFix, myLocation, when);
	}
	
	public abstract void drawOwnLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when);

}
