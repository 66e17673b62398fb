/*
 * Starts a location lookup from up to three sources in one getLocation call: the best enabled
 * provider for coarse, low-power, no-cost criteria, the network provider, and a cell-tower query.
 * getLocation first records which of the network and GPS providers are enabled, and the provider
 * paths register a listener only when their flag is true. The cell path fills mCellId, mLac, mMcc
 * and mMnc through updateCellLocation. collectionCellInfo then builds JSON from those fields and
 * the neighbouring cells and passes it to GoogleLocationRequest. cancel unregisters both
 * listeners.
 */
package com.taobao.hupan.map.google;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.widget.Toast;

import com.taobao.hupan.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.GoogleLocationRequest;
import unnamed.TelephonyLocationListener;

public class TelephonyLocation {

	private Integer mMcc;
	
	private Integer mMnc;

	/**
	 * updateCellLocation fills this together with mCellId: the GSM area code and cell id, or the
	 * CDMA network id and base station id.
	 */
	private Integer mLac;

	private Integer mCellId;

	private Context mContext;

	private TelephonyManager mTelephonyManager;

	/**
	 * Both flags start false and are set by getLocation; each keeps its old value when its
	 * provider check throws.
	 */
	private boolean mIsWifiEnabled = false;

	private boolean mIsGPSEnabled = false;

	public boolean mIsRequest = false;

	public LocationManager mLocationManager; // 定义一个LocationManager对象

	LocationListener mWifiListener = new TelephonyLocationListener(this);

	LocationListener mLocationListener = new TelephonyLocationListener(this);
	
	public LocationResult locationResult;

	/**
	 * The context is cast to Activity in collectionCellInfo and is also used to show the toasts.
	 */
	public TelephonyLocation(Context context) {
		mContext = context;
		if (mTelephonyManager == null) {
			mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		if(mLocationManager == null) {
			mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
	}

	/**
	 * Tower 0 is always the serving cell, and neighbours follow at 1..n. Neighbours reuse the
	 * serving cell's area, country and network codes, because only their cell id is read. A JSON
	 * error is printed and the partly built object is still sent; the return value is always null.
	 */
	private String collectionCellInfo() {
		JSONObject data = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			data.put("version", "1.1.0");
			data.put("host", "maps.google.com");
			data.put("request_address", true);
			data.put("address_language", "zh_CN");

			JSONObject cell = new JSONObject();
			cell.put("cell_id", mCellId);
			cell.put("location_area_code", mLac);
			cell.put("mobile_country_code", mMcc);
			cell.put("mobile_network_code", mMnc);
			cell.put("age", 0);
			array.put(0, cell);

			// Get the neighbouring cell info
			List<NeighboringCellInfo> cellList = mTelephonyManager.getNeighboringCellInfo();
			NeighboringCellInfo cellInfo = null;
			// null when the device gives no neighbour information
			for (int i = 0; cellList != null && i < cellList.size(); i++) {
				cellInfo = cellList.get(i);
				cell = new JSONObject();
				cell.put("cell_id", cellInfo.getCid());
				cell.put("location_area_code", mLac);
				cell.put("mobile_country_code", mMcc);
				cell.put("mobile_network_code", mMnc);
				cell.put("age", 0);
				array.put(i + 1, cell);
			}

			data.put("cell_towers", array);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			// A context that is not an Activity makes the cast throw; that error and any send
			// failure are printed and swallowed.
			new GoogleLocationRequest(this, (Activity) mContext).sendJson(data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private void localtionByCELL() {
		int simState = mTelephonyManager.getSimState();
		// No cell lookup happens unless the SIM is ready.
		if (simState == TelephonyManager.SIM_STATE_READY) {
			updateCellLocation(mTelephonyManager.getCellLocation());
			collectionCellInfo();
		}
	}

	private void localtionByWIFI() {
		if (mIsWifiEnabled) {
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mWifiListener);
		}
	}

	private void locationByGPS() {
		if (mIsGPSEnabled) {
			Criteria criteria = new Criteria(); // 创建一个Criteria对象
			criteria.setAccuracy(Criteria.ACCURACY_COARSE); // 设置粗略精确度
			criteria.setAltitudeRequired(false); // 设置不需要获取海拔方向数据
			criteria.setBearingRequired(false); // 设置不需要获取方位数据
			criteria.setCostAllowed(false); // 设置不允许产生资费
			criteria.setPowerRequirement(Criteria.POWER_LOW); // 设置低耗电
			// 获取最佳服务对象
			String provider = mLocationManager.getBestProvider(criteria, true);
			// With enabledOnly true, getBestProvider can return null, and the exception that
			// follows is swallowed in getLocation. A time and distance of zero ask for updates as
			// often as the provider gives them.
			mLocationManager.requestLocationUpdates(provider, 0, 0, mLocationListener);
		}
	}

	/**
	 * Removes and nulls each listener, so a second call does nothing.
	 */
	public void cancel() {
		if (mWifiListener != null) {
			mLocationManager.removeUpdates(mWifiListener);
			mWifiListener = null;
		}
		if (mLocationListener != null) {
			mLocationManager.removeUpdates(mLocationListener);
			mLocationListener = null;
		}
	}

	@SuppressWarnings("deprecation")
	public void getLocation(Context context, LocationResult result) {
		mIsRequest = false;
		locationResult = result;
		try {
			mIsWifiEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (IllegalArgumentException e) {
			Toast.makeText(mContext, mContext.getString(R.string.network_null), Toast.LENGTH_SHORT).show();
		} catch (SecurityException e) {
			Toast.makeText(mContext, mContext.getString(R.string.GPS_null), Toast.LENGTH_SHORT).show();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		try {
			mIsGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Throwable e) {
			Toast.makeText(mContext, mContext.getString(R.string.GPS_null), Toast.LENGTH_SHORT).show();
		}

		// Each source runs in its own try block, so a failure in one, such as a null provider,
		// does not stop the others.
		try {
			locationByGPS();
		} catch (Throwable e) {
		}

		try {
			localtionByCELL();
		} catch (Throwable e) {
		}

		try {
			localtionByWIFI();
		} catch (Throwable e) {
		}
	}

	/**
	 * Returns true only when the cell id, area code and both operator codes are known and neither
	 * id is -1. Example: operator "12345" gives mcc 123 and mnc 45. A string shorter than five
	 * characters throws inside the try, and the old codes stay.
	 */
	public boolean updateCellLocation(CellLocation location) {
		if (location instanceof GsmCellLocation) {
			GsmCellLocation cellLocation = (GsmCellLocation) location;
			mCellId = cellLocation.getCid();
			mLac = cellLocation.getLac();
		} else if (location instanceof CdmaCellLocation) {
			CdmaCellLocation cellLocation = (CdmaCellLocation) location;
			mCellId = cellLocation.getBaseStationId();
			mLac = cellLocation.getNetworkId();
		} else {
			return false;
		}
		String operator = mTelephonyManager.getNetworkOperator();
		if (operator != null && !operator.equals("")) {
			try {
				int mcc = Integer.valueOf(operator.substring(0, 3));
				int mnc = Integer.valueOf(operator.substring(3, 5));
				mMcc = mcc;
				mMnc = mnc;
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		if (mCellId == null || mCellId == -1 || mLac == -1 || mMcc == null || mMnc == null) {
			return false;
		}
		return true;
	}

	public static abstract class LocationResult {
		public abstract void gotLocation(String result);
	}

}
