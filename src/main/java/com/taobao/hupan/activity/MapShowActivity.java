/*
 * Shows one location on a Baidu map with a photo overlay pinned to it. The latitude and longitude
 * extras are turned into integer microdegrees and passed through AmendMap.convertToBaidu09Coord.
 * Because it extends MapActivity rather than BaseActivity, each lifecycle step calls
 * BaseActivity's static helpers, and the map engine runs only between onResume and onPause. The
 * route button forwards the raw coordinates and avatar URL to RouteActivity.
 */
package com.taobao.hupan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.obrilia.android.activity.BaseActivity;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.taobao.hupan.R;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.map.google.AmendMap;

import unnamed.PhotoOverlayView;

/**
 * 显示地图界面。
 * 
 */
public class MapShowActivity extends MapActivity implements View.OnClickListener {

	private MapView mMapView;

	private ImageButton mImageBack;

	private GeoPoint mGeoPoint;
	private PhotoOverlayView mMapphotoView;// 用于构建图片
	/**
	 * Set in onDestroy and reported by isActivityDestroyed.
	 */
	private boolean bFinished;
	private String mTaAvatarUrl;
	/**
	 * The first entry becomes the overlay image URL; a null or empty array leaves mSmallImageUrl
	 * null.
	 */
	public String[] mUrls;
	private String mSmallImageUrl;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_show);

		BaseActivity.baseOnCreate(this);
		HupanApplication.getInstance().initMapActivity(this);

		mMapView = ((MapView) findViewById(R.id.mapview_show));
		mImageBack = ((ImageButton) findViewById(R.id.map_show_back));
		mImageBack.setOnClickListener(this);

		// Missing extras default to 0.
		double lat = getIntent().getDoubleExtra("lat", 0);
		double lon = getIntent().getDoubleExtra("lon", 0);

		mTaAvatarUrl = getIntent().getStringExtra("taavatar_url");
		mUrls = getIntent().getStringArrayExtra("urls");

		// GeoPoint takes integer microdegrees: 30.25 becomes 30250000, and the cast truncates any
		// remaining fraction.
		mGeoPoint = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
		mGeoPoint = AmendMap.convertToBaidu09Coord(mGeoPoint, 1);
		if (mUrls != null && mUrls.length > 0) {
			mSmallImageUrl = mUrls[0];
		}
		Button button = (Button)findViewById(R.id.btn_gowhere);
		button.setOnClickListener(this);
	}

	protected void onRestart() {
		super.onRestart();
		BaseActivity.reloadViewGroupImage(this.mMapphotoView);
	}

	protected void onResume() {
		
		// Re-zooms to 17 and re-centres on the point on every resume.
		mMapView.getController().setZoom(17);
		mMapView.getController().animateTo(mGeoPoint);
		BaseActivity.baseOnResume(this);
		loadThumb();
		HupanApplication.getInstance().startMap();
		super.onResume();
		
	}

	protected void onPause() {
		HupanApplication.getInstance().stopMap();
		BaseActivity.baseOnPause(this);
		super.onPause();
	}

	protected void onStop() {
		super.onStop();
		BaseActivity.baseOnStop(this);

		// Frees the overlay's images on stop; onRestart reloads them with reloadViewGroupImage.
		BaseActivity.recycleImageViewEx(mMapphotoView);
	}

	protected void onDestroy() {
		super.onDestroy();
		BaseActivity.baseOnDestroy(this);
		bFinished = true;
	}

	public boolean isActivityDestroyed() {
		return this.bFinished;
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * The first call creates the overlay and adds it to the map. Later resumes reuse it and only
	 * update its layout, so no duplicate overlays pile up.
	 */
	private void loadThumb() {
		
		boolean b = true;
		
		if(mMapphotoView == null)
		{
			mMapphotoView = new PhotoOverlayView(this, mMapView.getContext(), mSmallImageUrl);
			b = false;
		}
		
		MapView.LayoutParams lp = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
		MapView.LayoutParams.WRAP_CONTENT, mGeoPoint,
		Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.mode = 0;
		mMapphotoView.setVisibility(View.VISIBLE);
		if(b)
		{
			mMapphotoView.setLayoutParams(lp);
		}
		else
		{
			mMapView.addView(mMapphotoView, lp);
		}
	}

	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_gowhere:
			intent = new Intent(this, RouteActivity.class);
			// Reads the raw extras again instead of the converted mGeoPoint, so RouteActivity gets
			// the unconverted coordinates.
			double mLatitude = getIntent().getDoubleExtra("lat", 0);
	        double mLongitude = getIntent().getDoubleExtra("lon", 0);
	        intent.putExtra("lat", mLatitude);
	        intent.putExtra("lon", mLongitude);
	        if(mTaAvatarUrl != null)
	        {
	        	intent.putExtra("taavatar_url", mTaAvatarUrl);
	        }
	        startActivity(intent);
			break;
		
		case R.id.map_show_back:
			finish();
			break;
		}
	}

}
