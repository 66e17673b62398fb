/*
 * Runs a shake screen that, while resumed and online, registers one accelerometer listener at the
 * fastest rate and can send a fixed JSON request through ShakeResultCallback. Results are kept in
 * shakeList, which the nested ShakeAdapter reads directly to draw each row. Tapping a row opens
 * TAHomePageActivity for a result, and an OK result marks that row as a friend and redraws the
 * list. "Shake again" brings back the shake layout, hides the list and re-registers the listener,
 * onPause unregisters it, and onResume closes the screen when no network is available.
 */
package com.taobao.hupan.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.obrilia.android.activity.BaseActivity;
import com.taobao.hupan.R;
import com.taobao.hupan.model.ShakeItem;
import com.taobao.hupan.core.HupanApplication;
import com.obrilia.android.image.ImageViewEx;

import java.util.ArrayList;

import unnamed.NetworkUtil;
import unnamed.RequestParams;
import unnamed.ShakeResultCallback;
import unnamed.ShakeSensorListener;
import unnamed.AddFriendClickListener;
import unnamed.ShakeItemViewHolder;

public class ShakeActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Request code passed to startActivityForResult in onItemClick and matched in
	 * onActivityResult.
	 */
	private static final int FROM_SHAKE = 1;

	private ImageButton mBackBtn;

	// ListView
	public RelativeLayout shakeLayout;
	public LinearLayout shakeListLayout;
	private TextView shakeAgain;
	private ListView listView;

	public ProgressDialog mProgressDialog;

	public Context mContext;
	public boolean isConnecting;
	public boolean isSecond;

	/**
	 * The adapter keeps no copy of this list, so any change must be followed by
	 * mAdapter.notifyDataSetChanged() for the rows to update.
	 */
	public ArrayList<ShakeItem> shakeList = new ArrayList<ShakeItem>();
	public ShakeItem mPositionItem = null;

	public SensorManager sensorManager;
	private Sensor accelerometer;
	public Vibrator vibrator;
	public int shakeCount;

	/**
	 * A single instance is created with the activity, so the object registered in onResume and
	 * onClick is the same one onPause unregisters.
	 */
	public SensorEventListener sensorEventListener = new ShakeSensorListener(this);

	private void initView() {
		mBackBtn = (ImageButton) findViewById(R.id.back_btn);
		shakeLayout = (RelativeLayout) findViewById(R.id.shake_layout);
		shakeListLayout = (LinearLayout) findViewById(R.id.shake_list_layout);
		shakeAgain = (TextView) findViewById(R.id.shake_again);
		listView = (ListView) findViewById(R.id.shake_list);
		// The adapter gets the activity, to read shakeList and strings, and also a Context for
		// inflating rows.
		mAdapter = new ShakeAdapter(this, this);
		listView.setAdapter(mAdapter);
	}

	public final void requestServer() {
		StringBuffer buffer = new StringBuffer();
		// The body sent is {"data":{"x":1,"y":1,"need_potential":true,"type":1}}, stored under the
		// "data" key.
		buffer.append("{\"data\":{")
		.append("\"x\":")
		.append(1).append(",")
		.append("\"y\":")
		.append(1).append(",")
		.append("\"need_potential\":")
		.append(true).append(",")
		.append("\"type\":")
		.append(1)
		.append("}}");

		RequestParams params = new RequestParams();
		params.put("data", buffer.toString());
		params.put("PUT", "");
		ShakeResultCallback callback = new ShakeResultCallback(this, this);
		callback.execute(params);	
	}

	private void setupListeners() {
		mBackBtn.setOnClickListener(this);
		shakeAgain.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	public final void showFail() {
		isConnecting = false;
		// The dismiss sits inside a try, so a null or detached dialog only prints a stack trace
		// and the hint toast still shows.
		try {
			mProgressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Toast.makeText(mContext, getString(R.string.shake_phone_hint),
				Toast.LENGTH_SHORT).show();
	}
	
	public ShakeAdapter mAdapter;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case FROM_SHAKE:
			if (resultCode == RESULT_OK) {
				// The index comes back under the same "mPosition" key that onItemClick set; if it
				// is missing, the default 0 marks the first item.
				int position = data.getIntExtra("mPosition", 0);
				shakeList.get(position).setFriend(true);
				mAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.shake_again:
			isSecond = false;
			isConnecting = false;
			shakeLayout.setVisibility(View.VISIBLE);
			shakeListLayout.setVisibility(View.GONE);
			// sensorManager is assigned only in onResume's online branch, so the null check covers
			// the case where it was never set.
			if (sensorManager != null) {
				sensorManager.registerListener(sensorEventListener,
						accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake);

		mContext = ShakeActivity.this;
		initView();
		setupListeners();
	}

	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Intent intent = new Intent(this, TAHomePageActivity.class);
		// id is the value ShakeAdapter.getItemId returns, which is the item's user id, so it is
		// sent as a long "user_id".
		intent.putExtra("user_id", id);
		intent.putExtra("mPosition", position);
		startActivityForResult(intent, FROM_SHAKE);
	}

	@Override
	protected void onPause() {
		if (sensorManager != null) {
			// Stops sensor events while the screen is in the background; onResume registers the
			// listener again.
			sensorManager.unregisterListener(sensorEventListener);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// When offline the activity finishes before any sensor setup, so no listener is
		// registered.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			Toast.makeText(mContext, getString(R.string.network_null),
					Toast.LENGTH_SHORT).show();
			ShakeActivity.this.finish();
		} else {
			isSecond = false;
			isConnecting = false;
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			accelerometer = sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorManager.registerListener(sensorEventListener, accelerometer,
					SensorManager.SENSOR_DELAY_FASTEST);
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		}
	}


/**
 * Static nested adapter that reaches the data only through the explicit activity reference.
 */
public static class ShakeAdapter extends BaseAdapter {

	public final ShakeActivity activity;
	
	public ShakeAdapter(ShakeActivity activity,Context c) {
		this.activity = activity;
		mContext = c;
	}

	public int getCount() {
		return activity.shakeList.size();
	}

	public Object getItem(int position) {
		return activity.shakeList.get(position);
	}

	public long getItemId(int position) {
		// Returns the user id for a valid position and 0 for any position past the end of the
		// list.
		return position < activity.shakeList.size() ? activity.shakeList.get(position).getUserId() : 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ShakeItemViewHolder holder;
		// A new row inflates the layout and caches its four views in a holder kept as the tag. A
		// recycled row reuses that holder.
		if (null == convertView) {
			convertView = View.inflate(mContext, R.layout.shake_list_item, null);
			holder = new ShakeItemViewHolder();
			holder.avatar = (ImageViewEx)convertView.findViewById(R.id.face);
			holder.nameText = (TextView)convertView.findViewById(R.id.name);
			holder.subtitleText = (TextView)convertView.findViewById(R.id.common_count);
			holder.addButton = (Button)convertView.findViewById(R.id.add_button);
			convertView.setTag(holder);
		} else {
			holder = (ShakeItemViewHolder)convertView.getTag();
		}

		ShakeItem shakeItem = activity.shakeList.get(position);
		// The row's item is tagged on the add button so that its click listener can find which
		// item was pressed.
		holder.addButton.setTag(shakeItem);
		//update avatar
		holder.avatar.loadImage(shakeItem.getAvatar(), HupanApplication.getInstance().getDefaultAvatarBmp());
		String name = shakeItem.getName();
		//update title
		holder.nameText.setText(name);
		//update common friends count
		if (!shakeItem.isFriend()) {
			holder.addButton.setOnClickListener(new AddFriendClickListener(this));
			holder.addButton.setVisibility(View.VISIBLE);
			holder.subtitleText.setText("");
			if(shakeItem.getCommonFriendNum() > 0) {
				holder.subtitleText.setText(activity.getString(R.string.shake_common_friend, shakeItem.getCommonFriendNum()));
			}
		} else {
			holder.addButton.setVisibility(View.INVISIBLE);
			holder.subtitleText.setText(activity.getString(R.string.shake_already_friend));
		}
		// A non-null reason replaces whichever subtitle the branch above set.
		if(shakeItem.getReason() != null) {
			holder.subtitleText.setText(shakeItem.getReason());
		}
		
		return convertView;
	}

	public Context mContext;
}

}
