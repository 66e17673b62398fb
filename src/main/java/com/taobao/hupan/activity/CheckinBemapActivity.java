/*
 * Lets the user pick a check-in place from a list of nearby places, shown under a Baidu map, then
 * either opens ShareActivity with it or returns it to the caller as a result. onCreate picks one
 * of three modes. With no network, the map and progress layer are hidden. With a non-empty
 * mLocation extra, the screen is list only. Otherwise three overlays are added to the map and a
 * TelephonyLocation request starts. The CheckinCallback methods fill the list (syncLocations), add
 * search parameters (requestParam), bind rows (lstviewAdapter) and hide the progress layer
 * (finishCheckin); they share mPosition, mLocation, mIsStart and mIsSearchLocation with the click
 * handlers. After a search the list ends with a placeholder row; once extendsMapLib has given it a
 * reference and coordinates, it is returned with the typed keyword as its address.
 */
package com.taobao.hupan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.obrilia.android.activity.BaseActivity;
import com.obrilia.android.database.DatabaseManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.taobao.hupan.R;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.map.google.TelephonyLocation;
import com.taobao.hupan.model.CheckInLocation;
import com.taobao.hupan.util.CheckinCommon;
import com.taobao.hupan.util.CheckinCommon.LocationListAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import unnamed.CheckinBemapLocationResult;
import unnamed.CheckinCallback;
import unnamed.CheckinConfirmListener;
import unnamed.CheckinItemizedOverlay;
import unnamed.CheckinOwnLocationOverlay;
import unnamed.FootMarkerOverlay;
import unnamed.MapLocateTask;
import unnamed.NetworkUtil;
import unnamed.RequestParams;
import unnamed.TopicViewHolder;

public class CheckinBemapActivity extends MapActivity implements TextWatcher, View.OnClickListener,
		AdapterView.OnItemClickListener, CheckinCallback {
	private int mType;
	public CheckinCommon mCheckinCommon;
	private ImageButton mBtnCancel;
	private ImageButton mBtnDone;
	private Button mBtnGoback;
	public MapView mMapView;
	private Button mBtnSreach;
	public Context mContext;
	/**
	 * Initial map zoom, applied only in map mode.
	 */
	private int mZoomLevel = 17;
	/**
	 * Search centre as "longitude#latitude" in degrees, from the caller's extra or from the own
	 * fix at search time.
	 */
	public String mLocation;
	/**
	 * Index of the selected row in the adapter's list; reset to 0 whenever a new list arrives.
	 */
	private int mPosition = 0;
	/**
	 * One-shot gate for requestParam: false lets the next call add parameters, and that call sets
	 * it back to true.
	 */
	private boolean mIsStart = false;
	private boolean mIsSearchLocation = false;
	/**
	 * URL-encoded search text sent as the keyword parameter; mKeyWordStrCopy keeps the trimmed
	 * plain text for the placeholder row and the returned address.
	 */
	private String mKeywordStr ="";
	public String mKeyWordStrCopy ="";
	private EditText mKeyword;
	private ListView mListview;
	private CheckinItemizedOverlay mCheckinItemOverlay;
	public CheckinOwnLocationOverlay mMapMarker;
	private FootMarkerOverlay mLocationOverlay;
	private GeoPoint mLocationGPT;
	public GeoPoint mCenterGPT;
	private Animation mAnimMapIN;
	private CheckinCommon.LocationListAdapter mAdapter;
	private InputMethodManager mImm;
	public FrameLayout mFrameLayout;
	private TelephonyLocation mTelephonyLocation;

	private boolean bFinished = false;
	
	/**
	 * Handed to TelephonyLocation.getLocation in onCreate when the map is shown.
	 */
	public TelephonyLocation.LocationResult mLocationResult = new CheckinBemapLocationResult(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkin_bemap);
		// This class extends MapActivity rather than BaseActivity, so BaseActivity's static hooks
		// are called here and in onResume, onPause, onStop and onDestroy.
		BaseActivity.baseOnCreate(this);

		HupanApplication.getInstance().initMapActivity(this);
		getExternalData();
		getLocationData();
		mContext = this;
		initControl();

		if (!NetworkUtil.isNetworkAvailable(mContext)) {
			mFrameLayout.setVisibility(View.GONE);
			mMapView.setVisibility(View.GONE);
			mBtnGoback.setVisibility(View.GONE);
			Toast.makeText(mContext, getString(R.string.network_null), Toast.LENGTH_SHORT).show();
		} else {
			// Any non-empty extra skips the map, with or without a "#"; the overlay fields then
			// stay null, which later code checks for.
			if (!TextUtils.isEmpty(mLocation)) {
				mBtnGoback.setVisibility(View.GONE);
				mMapView.setVisibility(View.GONE);
				mCheckinCommon.loadLocations(mLocation);
			} else {
				mMapView.setBuiltInZoomControls(true);
				mMapView.getController().setZoom(mZoomLevel);
				mMapMarker = new CheckinOwnLocationOverlay(this, null, null, mContext, mMapView);
				mMapView.getOverlays().add(mMapMarker);

				mLocationOverlay = new FootMarkerOverlay(this);
				mMapView.getOverlays().add(mLocationOverlay);

				Drawable drawable = getApplicationContext().getResources().getDrawable(R.drawable.ic_launcher);
				mCheckinItemOverlay = new CheckinItemizedOverlay(this, this, mMapView, drawable);
				mMapView.getOverlays().add(mCheckinItemOverlay);

				// A location fix is sought two ways: the own-location overlay runs MapLocateTask
				// on its first fix, and TelephonyLocation reports to mLocationResult.
				mMapMarker.runOnFirstFix(new MapLocateTask(this));
				mTelephonyLocation.getLocation(mContext, mLocationResult);
			}
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	private void getExternalData() {
		mLocation = getIntent().getStringExtra("mLocation");
		mType = getIntent().getIntExtra("type", 2);
	}

	private void getLocationData() {
		mCheckinCommon = new CheckinCommon(this, this);
		mTelephonyLocation = new TelephonyLocation(this);
	}

	private void initControl() {
		mFrameLayout = (FrameLayout) findViewById(R.id.progressLayout);
		mAnimMapIN = AnimationUtils.loadAnimation(this, R.anim.map_in);
		mAnimMapIN.setFillAfter(true);

		mKeyword = (EditText) findViewById(R.id.keyword);

		mBtnCancel = (ImageButton) findViewById(R.id.share_cancel_btn);
		mBtnCancel.setOnClickListener(this);
		mBtnDone = (ImageButton) findViewById(R.id.location_done_btn);
		mBtnDone.setOnClickListener(this);

		mBtnSreach = (Button) findViewById(R.id.search_btn);
		mBtnSreach.setOnClickListener(this);

		mListview = (ListView) findViewById(R.id.location_list);

		// Places stored in the database seed the list before any search; a null result becomes an
		// empty list, so the adapter always has a list.
		ArrayList<CheckInLocation> tmpLocations = (ArrayList<CheckInLocation>) DatabaseManager.getInstance().select(
				CheckInLocation.class, null, null);
		if (tmpLocations == null) {
			tmpLocations = new ArrayList<CheckInLocation>();
		}
		mAdapter = new LocationListAdapter(this, this, tmpLocations, true);
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(this);
		mAdapter.notifyDataSetChanged();
		mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mBtnGoback = (Button) findViewById(R.id.goback_btn);
		mBtnGoback.setOnClickListener(this);
		mMapView = (MapView) findViewById(R.id.mapView);
	}

	/**
	 * search_btn : search location
	 *
	 * share_cancel_btn : cancel
	 *
	 * done : confirm
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_cancel_btn:
			mImm.hideSoftInputFromWindow(mKeyword.getWindowToken(), 0);
			finish();
			break;
		case R.id.search_btn: {
			// This check uses a network type of 0 as offline, while onCreate uses
			// isNetworkAvailable.
			if (NetworkUtil.getNetworkType(mContext) == 0) {
				Toast.makeText(mContext, getString(R.string.network_null), Toast.LENGTH_SHORT).show();
			} else {
				Editable editable = mKeyword.getEditableText();
				if (editable != null && !(("").equals(editable.toString().trim()))) {
					try {
						mKeyWordStrCopy = editable.toString().trim();
						// Only the copy is trimmed; the encoded text keeps outer spaces, so "
						// cafe " is stored as "cafe" and encoded as "++cafe+".
						mKeywordStr = URLEncoder.encode(editable.toString(), "UTF-8");
						if (mMapMarker != null && mMapMarker.getMyLocation() != null) {
							GeoPoint gpt1 = new GeoPoint(mMapMarker.getMyLocation().getLatitudeE6(), mMapMarker
									.getMyLocation().getLongitudeE6());
							// A fix with a zero latitude or longitude leaves mLocation unchanged.
							// For example, latitude 30123456 and longitude 120123456 give
							// "120.123456#30.123456".
							if (gpt1.getLatitudeE6() != 0 && gpt1.getLongitudeE6() != 0) {
								mLocation = String.valueOf(gpt1.getLongitudeE6() / 1000000.0) + "#"
										+ String.valueOf(gpt1.getLatitudeE6() / 1000000.0);
							}
						}
						// With no usable fix and no earlier mLocation, the search does nothing
						// except hide the keyboard.
						if (!TextUtils.isEmpty(mLocation) && mLocation.contains("#")) {
							// Clearing mIsStart lets requestParam add the radius and keyword to
							// this load; mIsSearchLocation makes syncLocations append the
							// placeholder row.
							mIsStart = false;
							mIsSearchLocation = true;
							mCheckinCommon.loadLocations(mLocation);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				mImm.hideSoftInputFromWindow(mKeyword.getWindowToken(), 0);
			}
		}
			break;
		case R.id.goback_btn: {
			// This does nothing until mCenterGPT has been set.
			if (mCenterGPT != null) {
				mMapView.getController().animateTo(mCenterGPT);
			}
		}
			break;
		case R.id.location_done_btn: {
			ArrayList<CheckInLocation> tmpList = mAdapter.getLocations();
			// This guards against an empty list, or one that is shorter than the last selection.
			if (mPosition < 0 || mPosition >= tmpList.size())
			{
				Toast.makeText(mContext, mContext.getString(R.string.have_not_choose_position), Toast.LENGTH_SHORT).show();
				break;
			}
			CheckInLocation location = tmpList.get(mPosition);
			// The row is the placeholder, and its reference has been replaced (see extendsMapLib),
			// so the keyword is used as the address and the coordinates are sent without the zero
			// check below.
			if (tmpList.get(mPosition).getName().equals((getString(R.string.no_found_location)))
					&& !tmpList.get(mPosition).getReference().equals(getString(R.string.no_found_field))) {
				if (mType == 1) {
					Intent intent = new Intent(this, ShareActivity.class);
					intent.putExtra("address", mKeyWordStrCopy);
					intent.putExtra("type", 1);
					intent.putExtra("latitude", location.getLatitudeE6());
					intent.putExtra("longitude", location.getLongitudeE6());
					intent.putExtra("reference", location.getReference());
					// The crowd_type extra defaults to 0 here and to -1 in the other two places
					// that forward it.
					intent.putExtra("crowd_type", this.getIntent().getIntExtra("crowd_type", 0));
					this.startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.putExtra("address", mKeyWordStrCopy);
					intent.putExtra("latitude", location.getLatitudeE6());
					intent.putExtra("longitude", location.getLongitudeE6());
					intent.putExtra("reference", location.getReference());
					this.setResult(Activity.RESULT_OK, intent);
				}
				this.finish();
			}
			else {
				// A row with a zero coordinate is not returned; the user sees the not-chosen message
				// instead.
				if (location.getLatitudeE6() != 0 && location.getLongitudeE6() != 0) {
					if (mType == 1) {
						Intent intent = new Intent(this, ShareActivity.class);
						intent.putExtra("address", location.getName());
						intent.putExtra("type", 1);
						intent.putExtra("latitude", location.getLatitudeE6());
						intent.putExtra("longitude", location.getLongitudeE6());
						intent.putExtra("reference", location.getReference());
						intent.putExtra("crowd_type", this.getIntent().getIntExtra("crowd_type", -1));
						this.startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.putExtra("address", location.getName());
						intent.putExtra("latitude", location.getLatitudeE6());
						intent.putExtra("longitude", location.getLongitudeE6());
						intent.putExtra("reference", location.getReference());
						this.setResult(Activity.RESULT_OK, intent);
					}
					this.finish();
				} else {
					Toast.makeText(mContext, mContext.getString(R.string.have_not_choose_position), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
			break;
		}
	}

	@Override
	public void finishCheckin() {
		mFrameLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseActivity.baseOnDestroy(this);
		bFinished = true;
	}
	
	/**
	 * Becomes true once onDestroy has run; objects holding this activity can test it.
	 */
	public boolean isActivityDestroyed()
	{
		return bFinished;
	}

	/**
	 * The own fix, or without one (list only, or no fix yet) the position in mLocation, which a
	 * search has always set.
	 */
	public GeoPoint getMyPosition() {
		if (mMapMarker != null && mMapMarker.getMyLocation() != null) {
			return mMapMarker.getMyLocation();
		}
		// mLocation holds longitude first, so index 1 is the latitude. For example, "120.5#30.25"
		// gives GeoPoint(30250000, 120500000), with the scaling truncated toward zero by the int
		// cast.
		String[] lonLat = mLocation.split("#");
		return new GeoPoint((int) (Double.parseDouble(lonLat[1]) * 1E6), (int) (Double.parseDouble(lonLat[0]) * 1E6));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void syncLocations(final ArrayList<CheckInLocation> pois) {
		// The list is read back from the adapter, so the placeholder is appended to the list the
		// adapter actually shows.
		mAdapter.setLocations(pois);
		ArrayList<CheckInLocation> tmpLocations = mAdapter.getLocations();
		if (pois.isEmpty()) {
			// 地址是否为空
			mFrameLayout.setVisibility(View.GONE);
			// With no results, the placeholder (if any) is the only row, and index 0 selects it.
			mPosition = 0;

			// mIsSearchLocation is never cleared, so after the first search every later list gets
			// a placeholder row.
			if (mIsSearchLocation) {
				CheckInLocation tmpLocation = new CheckInLocation();
				tmpLocation.setName(mContext.getString(R.string.no_found_location));
				tmpLocation.setAddress(mContext.getString(R.string.add_new_address, mKeyWordStrCopy));
				tmpLocation.setReference(mContext.getString(R.string.no_found_field));
				// Inserting at size() appends, so the placeholder is always the last row.
				tmpLocations.add(tmpLocations.size(), tmpLocation);
			}

			mAdapter.notifyDataSetChanged();
		} else {
			mPosition = 0;
			// The first result becomes the selection and the point the map moves to.
			CheckInLocation data = tmpLocations.get(mPosition);
			GeoPoint point = new GeoPoint(data.getLatitudeE6(), data.getLongitudeE6());
			mLocationGPT = point;

			if (mIsSearchLocation) {
				CheckInLocation tmpLocation = new CheckInLocation();
				tmpLocation.setName(mContext.getString(R.string.no_found_location));
				tmpLocation.setAddress(mContext.getString(R.string.add_new_address, mKeyWordStrCopy));
				tmpLocation.setReference(mContext.getString(R.string.no_found_field));
				tmpLocations.add(tmpLocations.size(), tmpLocation);
			}
			mAdapter.notifyDataSetChanged();

			// the overlays only exist when the map is shown
			if (mLocationOverlay != null) {
				mLocationOverlay.setPoint(point);
				mMapView.getController().animateTo(point);
				mMapView.invalidate();
			}
		}
	}

	@Override
	public void lstviewAdapter(int position, View v, TopicViewHolder hoder) {
		// The arrow marks the selected row; a negative selection falls back to row 0.
		if (mPosition >= 0) {
			if (position == mPosition) {
				v.findViewById(R.id.right_arrow).setVisibility(View.VISIBLE);
			} else {
				v.findViewById(R.id.right_arrow).setVisibility(View.GONE);
			}
		} else {
			if (position == 0) {
				v.findViewById(R.id.right_arrow).setVisibility(View.VISIBLE);
			} else
				v.findViewById(R.id.right_arrow).setVisibility(View.GONE);			
		}

		CheckInLocation data = mAdapter.getLocations().get(position);
		if (mAdapter.getLocations() != null) {
			hoder.titleView.setText(data.getName());
			hoder.detailView.setText(data.getAddress());
		}
	}

	@Override
	public boolean requestParam(RequestParams params) {
		boolean result = true;
		// Only the first call after mIsStart is cleared adds parameters and returns true; later
		// calls return false until a search clears it again. The first load from onCreate also
		// passes here, with no radius and, as the keyword is still empty, no keyword.
		if (!mIsStart) {
			mIsStart = true;
			if (mIsSearchLocation) {
				// The radius is added only for searches that the user starts.
				params.put("radius", Integer.valueOf(1000));
			}
			if (!("").equals(mKeywordStr.trim())) {
				params.put("keyword", mKeywordStr);
				params.put("_input_charset", "utf-8");
			}
		} else {
			result = false;
		}

		return result;
	}

	@Override
	public void extendsMapLib(String reference) {
		// This acts on the row chosen in onItemClick, normally the placeholder confirmed in the
		// dialog.
		CheckInLocation tmpLocationRef = mAdapter.getLocations().get(mPosition);
		// The guard is the literal "noFound", not the no_found_field string that onItemClick
		// compares with.
		if (tmpLocationRef.getReference() != null && tmpLocationRef.getReference().equals("noFound")) {
			Toast.makeText(mContext, mContext.getString(R.string.add_new_address_sucess), Toast.LENGTH_SHORT).show();
			// The row is given the own fix, or without one the position parsed from mLocation.
			GeoPoint gpt = new GeoPoint(getMyPosition().getLatitudeE6(), getMyPosition().getLongitudeE6());

			tmpLocationRef.setReference(reference);
			tmpLocationRef.setLatitudeE6(gpt.getLatitudeE6());
			tmpLocationRef.setLongitudeE6(gpt.getLongitudeE6());

			// 当前列表项是否为没有找到
			if (mAdapter.getLocations().get(mPosition).getName().equals(getString(R.string.no_found_location))
					&& !mAdapter.getLocations().get(mPosition).getReference().equals(getString(R.string.no_found_field))) 
			{
				if (mType == 1) {
					Intent intent = new Intent(mContext, ShareActivity.class);
					intent.putExtra("address", mKeyWordStrCopy);
					intent.putExtra("type", 1);
					intent.putExtra("latitude", tmpLocationRef.getLatitudeE6());
					intent.putExtra("longitude", tmpLocationRef.getLongitudeE6());
					intent.putExtra("reference", tmpLocationRef.getReference());
					intent.putExtra("crowd_type", this.getIntent().getIntExtra("crowd_type", -1));
					startActivity(intent);
				} else {

					Intent intent = new Intent();
					intent.putExtra("address", mKeyWordStrCopy);
					intent.putExtra("latitude", tmpLocationRef.getLatitudeE6());
					intent.putExtra("longitude", tmpLocationRef.getLongitudeE6());
					intent.putExtra("reference", tmpLocationRef.getReference());
					this.setResult(Activity.RESULT_OK, intent);
				}
				this.finish();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		BaseActivity.baseOnStop(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		CheckInLocation tmpLocation = mAdapter.getLocations().get(position);
		mPosition = position;
		// mPosition is set first, so a confirmation from this dialog leads extendsMapLib to the
		// placeholder row.
		if (tmpLocation.getReference() != null && tmpLocation.getReference().equals(mContext.getString(R.string.no_found_field))) {
			new AlertDialog.Builder(this)
					.setIcon(null)
					.setTitle(mContext.getString(R.string.add_new_address_to_map,mKeyWordStrCopy))
					.setPositiveButton(R.string.ok_btn,
							new CheckinConfirmListener(this))
					.setNegativeButton(R.string.cancel_btn, null).show();
			// This refresh redraws the selection arrow on the tapped row.
			mAdapter.notifyDataSetChanged();
		} else {
			// A row with a zero coordinate only becomes the selection; the map is not moved or
			// redrawn.
			if (tmpLocation.getLatitudeE6() != 0 && tmpLocation.getLongitudeE6() != 0) {
				mLocationGPT = new GeoPoint(tmpLocation.getLatitudeE6(), tmpLocation.getLongitudeE6());
				if (mLocationOverlay != null && mMapView != null) {
					mLocationOverlay.setPoint(mLocationGPT);
					mMapView.getController().animateTo(mLocationGPT);
					mMapView.invalidate();
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onResume() {
		// The marker exists only in map mode.
		if (mMapMarker != null) {
			mMapMarker.enableMyLocation();
		}
		BaseActivity.baseOnResume(this);
		// The map engine is started before super.onResume here, and stopped in onPause before
		// super.onPause.
		HupanApplication.getInstance().startMap();
		super.onResume();
	}

	@Override
	protected void onPause() {
		BaseActivity.baseOnPause(this);
		HupanApplication.getInstance().stopMap();
		super.onPause();
	}
}
