/*
 * Shows a list of nearby places without a map and hands the tapped one to ShareNoMapActivity (type
 * 1) or back to the caller. onCreate finishes at once when offline. Otherwise it loads places
 * around a "longitude#latitude" mLocation extra, or asks TelephonyLocation for a position through
 * locationResult. A search re-encodes the keyword and reloads around mLocation. The
 * CheckinCallback methods put the keyword into each request and replace the list with the results.
 * Cancel, back and a tap in the result path all set RESULT_OK; only a tap carries place extras.
 */
package com.taobao.hupan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.taobao.hupan.R;
import com.taobao.hupan.map.google.TelephonyLocation;
import com.taobao.hupan.map.google.TelephonyLocation.LocationResult;
import com.taobao.hupan.model.CheckInLocation;
import com.taobao.hupan.util.CheckinCommon;
import com.taobao.hupan.util.CheckinCommon.LocationListAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import unnamed.CheckinCallback;
import unnamed.CheckinNomapLocationResult;
import unnamed.NetworkUtil;
import unnamed.RequestParams;
import unnamed.TopicViewHolder;

/**
 * List-only check-in picker. A search loads only when mLocation (the caller's extra, or else the
 * position located here) contains "#".
 * Tapping a row always finishes the screen.
 */
public class CheckinNomapActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
		AdapterView.OnItemClickListener, CheckinCallback {

	public CheckinCommon mCheckinCommon;
	private int mType;
	private ImageButton mBtnCancel;
	private Button mBtnSreach;
	public Context mContext;
	/**
	 * Search centre as "longitude#latitude"; loads only start when it contains "#".
	 */
	public String mLocation;
	private String mKeywordStr = "";
	private EditText mKeyword;
	private ListView mListview;
	private Animation mAnimMapIN;
	private LocationListAdapter mAdapter;
	private InputMethodManager mImm;
	public FrameLayout mFrameLayout;
	private TelephonyLocation mTelephonyLocation;

	/**
	 * Handed to TelephonyLocation.getLocation when no usable mLocation extra was passed.
	 */
	public LocationResult locationResult = new CheckinNomapLocationResult(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkin_nomap);
		getExternalData();
		getLocationData();
		initControl();

		mContext = this;
		if (!NetworkUtil.isNetworkAvailable(mContext)) {
			mFrameLayout.setVisibility(View.GONE);
			Toast.makeText(mContext, getString(R.string.network_null), Toast.LENGTH_SHORT).show();
			// The screen closes straight away when offline, so no list is shown.
			finish();
		} else {
			if (!TextUtils.isEmpty(mLocation) && mLocation.contains("#")) {
				mCheckinCommon.loadLocations(mLocation);
			} else {
				mTelephonyLocation.getLocation(mContext, locationResult);
			}
		}
	}

	private void getExternalData() {
		mLocation = getIntent().getStringExtra("mLocation");
		// Only type 1 opens ShareNoMapActivity; any other value, including the default 2, returns
		// the place as a result.
		mType = getIntent().getIntExtra("type", 2);
	}

	private void getLocationData() {
		mCheckinCommon = new CheckinCommon(this, this);
		mTelephonyLocation = new TelephonyLocation(this);
	}
	
	/**
	 * The result is RESULT_OK even with a null place; the caller then gets an intent with no
	 * extras, which sets it apart from a chosen place.
	 */
	private void backAction(CheckInLocation tmpLocation) {
		Intent intent = new Intent();
		if (tmpLocation != null) {
			intent.putExtra("latitude", tmpLocation.getLatitudeE6());
			intent.putExtra("longitude", tmpLocation.getLongitudeE6());
			intent.putExtra("reference", tmpLocation.getReference());
			intent.putExtra("address", tmpLocation.getName());
		}
		setResult(Activity.RESULT_OK, intent);
	}

	private void initControl() {
		mFrameLayout = (FrameLayout) findViewById(R.id.progressLayout);
		mAnimMapIN = AnimationUtils.loadAnimation(this, R.anim.map_in);
		mAnimMapIN.setFillAfter(true);

		mKeyword = (EditText) findViewById(R.id.keyword);
		mKeyword.addTextChangedListener(this);

		mBtnCancel = (ImageButton) findViewById(R.id.share_cancel_btn);
		mBtnCancel.setOnClickListener(this);

		mBtnSreach = (Button) findViewById(R.id.search_btn);
		mBtnSreach.setOnClickListener(this);

		mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mListview = (ListView) findViewById(R.id.location_list);

		// Stored places fill the list until the first load replaces it; a null result becomes an
		// empty list.
		ArrayList<CheckInLocation> tmpLocations = (ArrayList<CheckInLocation>) DatabaseManager.getInstance().select(
				CheckInLocation.class, null, null);
		if (tmpLocations == null) {
			tmpLocations = new ArrayList<CheckInLocation>();
		}
		mAdapter = new LocationListAdapter(this, this, tmpLocations, false);
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(this);
		mAdapter.notifyDataSetChanged();
		// This reads the same extra as getExternalData and gives the same value.
		mType = getIntent().getIntExtra("type", 2);
	}

	/**
	 * search_btn : search location
	 *
	 * share_cancel_btn : cancel
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_cancel_btn:
			mImm.hideSoftInputFromWindow(mKeyword.getWindowToken(), 0);
			// Cancel also reports RESULT_OK, with an empty intent.
			backAction(null);
			finish();
			break;
		case R.id.search_btn: {
			Editable editable = mKeyword.getEditableText();
			if (editable != null && !(("").equals(editable.toString().trim()))) {
				try {
					// Outer spaces are encoded as "+", so the trim in requestParam leaves them: "
					// cafe " is sent as "++cafe+".
					mKeywordStr = URLEncoder.encode(editable.toString(), "UTF-8");
					// Without a "#" in mLocation the search only hides the keyboard.
					if (!TextUtils.isEmpty(mLocation) && mLocation.contains("#"))
						mCheckinCommon.loadLocations(mLocation);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			mImm.hideSoftInputFromWindow(mKeyword.getWindowToken(), 0);
		}
			break;
		}
	}

	@Override
	public void finishCheckin() {
		mFrameLayout.setVisibility(View.GONE);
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

		// Only an empty result hides the progress layer here; otherwise finishCheckin does it.
		if (pois.isEmpty()) {
			// 地址是否为空
			Toast.makeText(mContext, getString(R.string.checkin_no_found), Toast.LENGTH_SHORT).show();
			mFrameLayout.setVisibility(View.GONE);
		}

		// The list is replaced even when empty, which clears the stored places shown at start.
		mAdapter.setLocations(pois);
		mAdapter.notifyDataSetChanged();

	}

	@Override
	public void lstviewAdapter(int position, View v, TopicViewHolder hoder) {
		CheckInLocation data = mAdapter.getLocations().get(position);

		if (data != null) {
			hoder.titleView.setText(data.getName());
			hoder.detailView.setText(data.getAddress());
		}
	}

	@Override
	public boolean requestParam(RequestParams params) {
		// Unlike the map screen, every request gets the keyword, there is no one-shot gate and no
		// radius, and the method always returns true.
		if (!("").equals(mKeywordStr.trim())) {
			params.put("keyword", mKeywordStr.trim());
			params.put("_input_charset", "utf-8");
		}
		return true;
	}

	@Override
	public void extendsMapLib(String reference) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		ArrayList<CheckInLocation> tmpLocations = mAdapter.getLocations();
		// A tap beyond the list is ignored and the screen stays open.
		if (tmpLocations == null || position >= tmpLocations.size())
			return;
		
		final CheckInLocation tmpLocation = tmpLocations.get(position);
		mImm.hideSoftInputFromWindow(mKeyword.getWindowToken(), 0);
		if (mType == 1) {
			Intent intent = new Intent(this, ShareNoMapActivity.class);
			intent.putExtra("address", tmpLocation.getName());
			intent.putExtra("latitude", tmpLocation.getLatitudeE6());
			intent.putExtra("longitude", tmpLocation.getLongitudeE6());
			intent.putExtra("reference", tmpLocation.getReference());
			intent.putExtra("type", 1);
			// The crowd_type extra defaults to -1 when the caller did not pass it.
			intent.putExtra("crowd_type", this.getIntent().getIntExtra("crowd_type", -1));
			startActivity(intent);
		} else {
			backAction(tmpLocation);
		}
		finish();
	}

	@Override
	protected void onPause() {
		// The location lookup is cancelled every time the screen pauses.
		if(mTelephonyLocation !=null){
			mTelephonyLocation.cancel();
		}
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		// Back reports RESULT_OK with an empty intent, the same as the cancel button.
		backAction(null);
		finish();
	}
}
