/*
 * Sends the check-in place requests for a picker and fills its place list. The two string entry
 * points split a "longitude#latitude" text and hand it to loadByCoordinates, which builds the
 * parameters, lets the CheckinCallback add to them or veto the load, and then runs
 * CheckinLocationRequest. searchByKeyword runs ExtendsMapLibRequest without asking the callback.
 * Both requests are given this object, whose callback getCallback exposes. LocationListAdapter
 * inflates and recycles the rows and leaves their text to the callback's lstviewAdapter.
 */
package com.taobao.hupan.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taobao.hupan.R;
import com.taobao.hupan.model.CheckInLocation;

import java.util.ArrayList;

import unnamed.CheckinCallback;
import unnamed.CheckinLocationRequest;
import unnamed.ExtendsMapLibRequest;
import unnamed.RequestParams;
import unnamed.TopicViewHolder;

/**
 * Shared work of the check-in place pickers: loads the places around a position (url_checkin)
 * and adds a new place (url_extendsMapLib). Positions are sent as "longitude" and "latitude" in
 * degrees; the new place's name as "name". The picker adds its own parameters through
 * requestParam and may refuse a load there.
 */
public class CheckinCommon {

	private Context mContext;
	private CheckinCallback mCallback;

	public CheckinCommon(Context context, CheckinCallback callback) {
		mContext = context;
		mCallback = callback;
	}

	/**
	 * Static access to an instance's callback; a null argument throws NullPointerException.
	 */
	public static CheckinCallback getCallback(CheckinCommon checkinCommon) {
		return checkinCommon.mCallback;
	}

	/**
	 * location is "longitude#latitude" in degrees.
	 */
	public void loadLocations(String location) {
		// "120.1#30.2" splits into {"120.1", "30.2"}, so index 1 is the latitude and goes first,
		// matching loadByCoordinates(latitude, longitude). Without a "#" index 1 throws
		// ArrayIndexOutOfBoundsException; a non-number throws NumberFormatException.
		String[] lonLat = location.split("#");
		loadByCoordinates(Double.parseDouble(lonLat[1]), Double.parseDouble(lonLat[0]));
	}

	/**
	 * A located position, "longitude#latitude" in degrees.
	 */
	public void loadByLocationString(String location) {
		loadLocations(location);
	}

	/**
	 * Takes latitude first, the reverse of searchByKeyword's argument order.
	 */
	public void loadByCoordinates(double latitude, double longitude) {
		RequestParams params = new RequestParams();
		params.put("longitude", String.valueOf(longitude));
		params.put("latitude", String.valueOf(latitude));
		// When requestParam returns false, no request is made.
		if (mCallback.requestParam(params)) {
			new CheckinLocationRequest(this, mContext).execute(params);
		}
	}

	/**
	 * Adds the place keyword at the given position; the callback gets its reference.
	 */
	public void searchByKeyword(double longitude, double latitude, String keyword) {
		RequestParams params = new RequestParams();
		params.put("longitude", String.valueOf(longitude));
		params.put("latitude", String.valueOf(latitude));
		params.put("name", keyword);
		// The callback is not asked here, so only these three parameters are added before sending.
		new ExtendsMapLibRequest(this, mContext).execute(params);
	}

	/**
	 * Rows of places: name and address, and an arrow that only the picker with showArrow set
	 * shows (for the selected row, through lstviewAdapter).
	 */
	public static class LocationListAdapter extends BaseAdapter {

		private Context mContext;
		private CheckinCallback mCallback;
		private ArrayList<CheckInLocation> mLocations;
		private boolean mShowArrow;

		public LocationListAdapter(Context context, CheckinCallback callback, ArrayList<CheckInLocation> locations,
				boolean showArrow) {
			mContext = context;
			mCallback = callback;
			mLocations = locations;
			mShowArrow = showArrow;
		}

		public ArrayList<CheckInLocation> getLocations() {
			return mLocations;
		}

		public void setLocations(ArrayList<CheckInLocation> locations) {
			mLocations = locations;
		}

		@Override
		public int getCount() {
			// A null list throws NullPointerException; setLocations does not notify the list, so
			// the caller must call notifyDataSetChanged.
			return mLocations.size();
		}

		@Override
		public Object getItem(int position) {
			return mLocations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TopicViewHolder holder;
			// The holder is stored as the row's tag, so a recycled row skips the findViewById
			// lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.checkin_location_item, null);
				holder = new TopicViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.checkin_location_name);
				holder.detailView = (TextView) convertView.findViewById(R.id.checkin_location_address);
				convertView.setTag(holder);
			} else {
				holder = (TopicViewHolder) convertView.getTag();
			}
			// Only ever hides; with mShowArrow true, the arrow keeps whatever visibility the
			// layout or lstviewAdapter gives it.
			if (!mShowArrow) {
				convertView.findViewById(R.id.right_arrow).setVisibility(View.GONE);
			}
			// The callback fills the holder's two text views for this position; this adapter sets
			// no text.
			mCallback.lstviewAdapter(position, convertView, holder);
			return convertView;
		}
	}
}
