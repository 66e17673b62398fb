/*
 * Drives the main topic list screen on top of ShareListBaseActivity. onCreate checks login and
 * then fills the header. It registers a local receiver for five topic actions, adds optional guide
 * headers, sets the adapter and loads topics. Loading combines up to 50 stored top-level topics
 * with pending offline topics placed first. If any exist it asks the server for newer ones,
 * otherwise it requests the first page. It also routes camera and album picks to
 * ImageFilterActivity, handles the options menu, and can shut the whole process down through quit.
 */
package com.taobao.hupan.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.image.ImageUtil;
import com.taobao.hupan.R;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.logtrack.HupanUserLogTrack;
import com.taobao.hupan.model.ImageUrl;
import com.taobao.hupan.model.OfflineTopic;
import com.taobao.hupan.model.Topic;
import com.taobao.hupan.model.User;
import com.taobao.hupan.service.PushService;

import java.util.ArrayList;
import java.util.List;

import unnamed.DataDirectory;
import unnamed.FamilyGuideClickListener;
import unnamed.FamilyGuideCloseListener;
import unnamed.FriendsGuideClickListener;
import unnamed.ImageGuideCloseListener;
import unnamed.ImagePickerHelper;
import unnamed.InviteGuideCloseListener;
import unnamed.LogTrackRequest;
import unnamed.NetworkUtil;
import unnamed.OfflineTopicManager;
import unnamed.QuitDialogListener;
import unnamed.RecordGuideClickListener;
import unnamed.RequestParams;
import unnamed.ShareListRefresher;
import unnamed.ShareListReceiver;
import unnamed.TopicListHandler;

public class ShareListActivity extends ShareListBaseActivity implements View.OnClickListener {

	/**
	 * Registered in onCreate only after login passes; onDestroy unregisters it and sets it to
	 * null.
	 */
	private ShareListReceiver mBroadcast;
	private String mImagePath;
	/**
	 * Used to post ShareListRefresher with a delay from onCreate.
	 */
	public Handler mMainHandle = new Handler();
	
	private void initComponents() {
		// The frame is shown while loading. It is hidden once stored topics exist or when the
		// device is offline.
		frameLayout.setVisibility(View.VISIBLE);
		List<Topic> offlineTopics = getOfflineFromLocal();
		// Selects top-level rows where life_type, crowd_type and parent_topic_id are all 0, newest
		// first. The "limit 0,50" appended to the order clause caps the result at 50 rows.
		List<Topic> list = DatabaseManager.getInstance().select(Topic.class, null, "life_type=" + 0
				+ " AND crowd_type=" + 0 + " AND parent_topic_id=" + 0,
				null, null, null, "time DESC, _id" + " limit " + 0 + "," + 50 , null);
		// A null result is treated as an empty list so that offline topics can still be added in
		// front.
		if(list == null) {
			list = new ArrayList<Topic>();
		}
		if(offlineTopics != null && offlineTopics.size() > 0) {
			// Offline topics go in at index 0 so they appear above stored ones: 2 offline and 50
			// stored give 52 items, with the offline ones first.
			list.addAll(0, offlineTopics);
		}
		SharedPreferences pre = getSharedPreferences("hupan", 0);
		if (list != null&& list.size() > 0) {
			long startID = list.get(0).getTopicId();
			mTopicList.addAll(list);
			mAdapter.notifyDataSetChanged();
			mListView.setVisibility(View.VISIBLE);
			frameLayout.setVisibility(View.GONE);
			// With local content shown, refresh asks only for topics relative to the first one in
			// the list.
			if (NetworkUtil.isNetworkAvailable(this)) {
				this.refresh();
			}
		} else {
			if (NetworkUtil.isNetworkAvailable(this)) {
				// With nothing stored, this requests from id 0, so no "order" is sent, and passes
				// the saved topic stamp.
				request(0, mPageSize, false , 0, pre.getLong("topic_stamp", 0));
			} else {
				Toast.makeText(this, getString(R.string.network_null),
						Toast.LENGTH_SHORT).show();
				frameLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
		}
		// Runs whenever the device is online, whichever branch above was taken.
		if(NetworkUtil.isNetworkAvailable(this)){
			OfflineTopicManager.getInstance().resumeUpload();
		}
	}

	private void loadRecord() {
		// The preference file is named after the current user's id, so each user has separate
		// header flags.
		SharedPreferences pre = getSharedPreferences("user_"
				+ HupanApplication.getInstance().getCurrentUser().getUserId(), 0);
		boolean isClose = pre.getBoolean("image_close", false);
		// Each of the three headers is added only when its flag is true, in the order image,
		// invite, family. onCreate calls this before setListAdapter, because older Android
		// versions refuse addHeaderView after an adapter is set.
		if (isClose) {
			View header = getLayoutInflater().inflate(R.layout.share_header_image,
					null);
			Button button = (Button) header.findViewById(R.id.new_record_btn);
			button.setText(R.string.record_now);
			button.setOnClickListener(new RecordGuideClickListener(this));
			ImageView close = (ImageView) header.findViewById(R.id.new_record_close);
			// The close listener is given the header view it belongs to.
			close.setOnClickListener(new ImageGuideCloseListener(this, header));
			ImageView rl = (ImageView) header.findViewById(R.id.new_record_image);
			rl.setImageResource(R.drawable.share_list_image_jilu);
			TextView tx = (TextView) header.findViewById(R.id.new_record_text);
			tx.setText(R.string.record_image_text);
			mListView.addHeaderView(header);
		}
		isClose = pre.getBoolean("invite_close", false);
		if (isClose) {
			View header = getLayoutInflater().inflate(R.layout.share_header_image,
					null);
			Button button = (Button) header.findViewById(R.id.new_record_btn);
			button.setText(R.string.invite_now);
			button.setOnClickListener(new FriendsGuideClickListener(this));
			ImageView close = (ImageView) header.findViewById(R.id.new_record_close);
			close.setOnClickListener(new InviteGuideCloseListener(this, header));
			ImageView rl = (ImageView) header.findViewById(R.id.new_record_image);
			rl.setImageResource(R.drawable.share_list_invite_jilu);
			TextView tx = (TextView) header.findViewById(R.id.new_record_text);
			tx.setText(R.string.record_invite_text);
			mListView.addHeaderView(header);
		}
		isClose = pre.getBoolean("family_close", false);
		if (isClose) {
			View header = getLayoutInflater().inflate(R.layout.share_header_image,
					null);
			Button button = (Button) header.findViewById(R.id.new_record_btn);
			button.setText(R.string.open_now);
			button.setOnClickListener(new FamilyGuideClickListener(this));
			ImageView close = (ImageView) header.findViewById(R.id.new_record_close);
			close.setOnClickListener(new FamilyGuideCloseListener(this, header));
			ImageView rl = (ImageView) header.findViewById(R.id.new_record_image);
			rl.setImageResource(R.drawable.share_list_family_jilu);
			TextView tx = (TextView) header.findViewById(R.id.new_record_text);
			tx.setText(R.string.record_family_text);
			mListView.addHeaderView(header);
		}
	}

	public final void startFriend() {
		Intent intent = new Intent(this, FriendsActivity.class);
		intent.putExtra("crowd_type", 0);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	public final void startNavi() {
		Intent intent = new Intent(this, NavigationActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected List<Topic> getOfflineFromLocal() {
		List<Topic> list = OfflineTopicManager.getInstance().getOfflineTopics(1, 0);
		if(list != null) {
			for (Topic topic : list) {
				if(TextUtils.isEmpty(topic.getOriginImageUrl())) {
					continue;
				}
				List<OfflineTopic> commentlist = DatabaseManager.getInstance().select(OfflineTopic.class, "parent_id = " + topic.getShareId(), null);
				if(commentlist == null) {
					continue;
				}
				int size = commentlist.size();
				if(size > 0) {
					ImageUrl[] imageUrlList = new ImageUrl[size + 1];
					imageUrlList[0] = new ImageUrl();
					imageUrlList[0].setLcoalUrl(topic.getOriginImageUrl());
					for(int i = 0; i < size; i++)
					{
						imageUrlList[i+1] = new ImageUrl();
						imageUrlList[i+1].setLcoalUrl(commentlist.get(i).getImageUrl());
					}
					topic.setImageUrl(imageUrlList);
					topic.setImageNum(size + 1);
				}
			}
		}
		return list;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored; only request codes 20 and 21 are handled.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 20:
				// For code 20 the path comes from ImagePickerHelper, not from the result intent,
				// and an empty path ends handling.
				mImagePath = ImagePickerHelper.getInstance().getSelectedPath();
				if (TextUtils.isEmpty(mImagePath)) {
					return;
				}
				// The EXIF orientation is read here and passed to the filter screen as
				// "image_orientation".
				int orientation = ImageUtil.getOrientation(mImagePath, null, null);
				Bitmap img = ImageUtil.compressFileToBitmapThumb(mImagePath);
				if (img != null) {
					img.recycle();
				}

				HupanUserLogTrack.recordEvent(getString(R.string.LogStat_PicFromCamera),this);
				
				Intent edit = new Intent(this, com.taobao.hupan.activity.ImageFilterActivity.class);
				edit.putExtra("image_path", mImagePath);
				edit.putExtra("type", 2);
				edit.putExtra("image_orientation", orientation);
				edit.putExtra("crowd_type", 0);
				startActivity(edit);
				break;

			case 21:
				if (data != null) {
					Uri currImageURI = data.getData();

					if (currImageURI != null) {
						// For code 21 a new .jpg path from DataDirectory is sent along with the
						// album URI.
						mImagePath = DataDirectory.createFilePath(".jpg");

						HupanUserLogTrack.recordEvent(getString(R.string.LogStat_PicFromAlbum),this);
						
						Intent edit1 = new Intent(this, com.taobao.hupan.activity.ImageFilterActivity.class);
						edit1.putExtra("image_path", mImagePath);
						edit1.putExtra("type", 2);
						edit1.putExtra("uri", currImageURI);
						edit1.putExtra("crowd_type", 0);
						startActivity(edit1);

					}

				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()) {
		case R.id.share_list_guide:
			startNavi();
			break;
		case R.id.share_list_friends:
			startFriend();
			break;
		case R.id.share_camera:
			HupanUserLogTrack.recordEvent(getString(R.string.LogStat_Pic),this);
			
			// The multi-picker gets two target intents, for ShareActivity and ImageFilterActivity,
			// both with type 2 and crowd_type 0.
			Parcelable[] target = new Parcelable[2];
			target[0] = new Intent(this, ShareActivity.class);
			((Intent) target[0]).putExtra("type", 2);
			((Intent) target[0]).putExtra("crowd_type", 0);
			target[1] = new Intent(this, ImageFilterActivity.class);
			((Intent) target[1]).putExtra("type", 2);
			((Intent) target[1]).putExtra("crowd_type", 0);
			// Set to false before the picker opens; onResume sets it back to true.
			isStartLock = false;
			ImagePickerHelper.getInstance().showMultiPicker(this,
					getString(R.string.choose_picture_dlg_record), target);
			break;

		case R.id.share_voice:
			HupanUserLogTrack.recordEvent(getString(R.string.LogStat_Sound),this);
			
			Intent intent = new Intent(this, RecordActivity.class);
			intent.putExtra("crowd_type", 0);
			startActivity(intent);
			break;

		case R.id.share_text:
			HupanUserLogTrack.recordEvent(getString(R.string.LogStat_Words),this);
			
			Intent share = new Intent(this, ShareActivity.class);
			share.putExtra("crowd_type", 0);
			startActivity(share);
			break;

		case R.id.share_list_head_bg:
			Intent in = new Intent(this, HomePageActivity.class);
			startActivity(in);
			HupanUserLogTrack.recordEvent(getString(R.string.LogStat_CoverClick),this);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When login fails, setup stops here: no receiver, headers or data load. onDestroy's null
		// check allows for this.
		if (!checkLogin()) {
			return;
		}
		mFriendsImage.setText(getString(R.string.add_friend));
		mShareListTitle.setVisibility(View.GONE);
		mShareListTitle.setText(getString(R.string.hupan_life));
		mHeadBgImage.loadImage(
				HupanApplication.getInstance().getCurrentUser().getCoverUrl());

		mBroadcast = new ShareListReceiver(this, null);
		IntentFilter filter = new IntentFilter();
		filter.addAction("hupan_action_topic_delete");
		filter.addAction("hupan_action_topic_update");
		filter.addAction("hupan_action_push");
		filter.addAction("com.taobao.hupan.offline");
		filter.addAction("com.taobao.hupan.uploadsuccess");
		// LocalBroadcastManager delivers only broadcasts sent inside this app's process.
		LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcast, filter);
		// The order matters: headers first, then the adapter, then the data load that calls
		// notifyDataSetChanged.
		loadRecord();
		setListAdapter();
		initComponents();
		HupanUserLogTrack.sendLoginLog(this.mContext, new LogTrackRequest(
				this, true));
		HupanUserLogTrack.setUserId(this);
		// The refresher is posted 1000 ms after creation on the handler's thread.
		mMainHandle.postDelayed(new ShareListRefresher(this), 1000);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		if (mBroadcast != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcast);
			mBroadcast = null;
		}
		// Log tracking is turned back on only when a logged-in user's info is still present.
		if (HupanApplication.getInstance().getLoginedUserInfo() != null) {
			HupanUserLogTrack.setEnabled(true);
		}
		// Releases the default avatar bitmap shared through HupanApplication, which onResume and
		// the adapters load as a placeholder.
		HupanApplication.getInstance().recycleDefaultAvatarBmp();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {

		case R.id.menu_homepage:
			intent = new Intent(this, HomePageActivity.class);
			startActivity(intent);
			break;

		case R.id.menu_setting:
			intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_feedback:
			intent = new Intent(this, AsistantActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_exit:
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.exit_dlg_title))
			.setMessage(getString(R.string.exit_application_message))
			.setPositiveButton(R.string.ok_btn,new QuitDialogListener(this) )
			.setNegativeButton(R.string.cancel_btn,null).show();
			break;	
		}
		// Returns true for every item, including ids not handled above.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isStartLock  = true;
		// face
		User user = HupanApplication.getInstance().getCurrentUser();
		if (user != null) {
			String imageUrl = user.getAvatar();
			mAvatar.loadImage(imageUrl,HupanApplication.getInstance().getDefaultAvatarBmp());
			String userName = user.getUserName();
			// A null user name is shown as empty text.
			mUserNameText.setText((userName == null) ? "" : userName);
			mHeadBgImage.loadImage(user.getCoverUrl());
		}
	}
	
	public void quit() {
		// Shared resources are released first: the database, pulling, the network receiver,
		// PushService and all notifications. The screen is then finished and the process killed,
		// and nothing after killProcess runs.
		DatabaseManager.getInstance().recycle();
		HupanApplication.getInstance().cancelPull();
		HupanApplication.getInstance().unregisterNetworkStateReceiver();
		stopService(new Intent(this,PushService.class));
		 NotificationManager notificationManager = (NotificationManager) this
	        .getSystemService(NOTIFICATION_SERVICE);
	    // clear all
	    notificationManager.cancelAll();
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void setNoneVisible() {
		
	}

	@Override
	protected void refresh() {
		SharedPreferences pre = getSharedPreferences("hupan", 0);
		// Requests relative to the first topic shown, passing the local item count as show_size.
		// Because refreshing is false, order becomes "pre": a first id of 1200 with 52 local items
		// sends start_id 1200, show_size 52, order "pre".
		long startID = getFirstTopicId();
		long startStamp = pre.getLong("topic_stamp", 0);
		int localCount = mTopicList.size();
		request(startID, mPageSize, false,localCount,startStamp);
	}
	
	@Override
	void request(long sinceId, int pageSize , Boolean refreshing, int showSize, long stamp) {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, getString(R.string.network_null),
					Toast.LENGTH_SHORT).show();
		} else {
			mRefreshImage.setImageResource(R.drawable.share_list_refresh);
			SharedPreferences pre = getSharedPreferences("hupan", 0);
			SharedPreferences.Editor editor = pre.edit();
			// The "new_topic" flag is cleared with a synchronous commit before the request goes
			// out.
			editor.putBoolean("new_topic", false);
			editor.commit();
			RequestParams params = new RequestParams();
			params.put("start_id", sinceId);
			params.put("pageSize", pageSize);
			params.put("show_event", true);
			params.put("type", 0);
			// show_size and stamp are sent only when they are non-zero, and order only when
			// sinceId is non-zero.
			if (0 != showSize) {
				params.put("show_size", showSize);
			}
			if (0 != stamp) {
				params.put("stamp", stamp);
			}
			if (0 != sinceId) {
				if(refreshing) {
					//刷新
					params.put("order", "next");
				} else {
					//分页后加载
					params.put("order", "pre");
				}
			}
			// sinceId, refreshing and list type 0 are copied onto the handler before execute.
			TopicListHandler callback = new TopicListHandler(this, this);
			callback.sinceId = sinceId;
			callback.refreshing = refreshing;
			callback.listType = 0;
			callback.execute(params);
		}
	}
}
