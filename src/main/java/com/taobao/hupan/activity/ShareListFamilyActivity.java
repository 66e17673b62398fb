/*
 * Shows the topic feed of one private crowd, picked by the "crowd_type" extra: 1 uses the family
 * strings and 2 uses the lover strings, and any other value finishes the screen. onCreate
 * registers a local broadcast receiver and looks up the stored Crowd of that type. If the crowd is
 * stored, the list is filled from offline and database topics. If not, the crowd list is fetched
 * from the server. Publishing is gated on the crowd having a member row. Image picking runs
 * through request codes 20 and then 21, and isCover decides whether the result becomes an uploaded
 * crowd cover or goes to the filter screen.
 */
package com.taobao.hupan.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.image.ImageUtil;
import com.taobao.hupan.R;
import com.taobao.hupan.adapter.FamilyAdapter;
import com.taobao.hupan.adapter.FamilySuccessAdapter;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.Crowd;
import com.taobao.hupan.model.CrowdRelation;
import com.taobao.hupan.model.ImageUrl;
import com.taobao.hupan.model.OfflineTopic;
import com.taobao.hupan.model.Topic;
import com.taobao.hupan.model.User;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.CrowdCoverCallback;
import unnamed.CrowdListCallback;
import unnamed.CrowdMembersCallback;
import unnamed.DataDirectory;
import unnamed.ImageChooser;
import unnamed.ImagePickerHelper;
import unnamed.NetworkUtil;
import unnamed.OfflineTopicManager;
import unnamed.PushReceiver;
import unnamed.RequestParams;
import unnamed.StartFriendsClickListener;
import unnamed.TopicListHandler;
import unnamed.TopicUtils;

public class ShareListFamilyActivity extends ShareListBaseActivity {

	private PushReceiver mBroadcast;
	public ProgressDialog mProgress;
	public String mCurrnetpath;
	public Crowd mCrowd;
	private boolean isCover;
	private String mImagePath;
	public boolean hasMember = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver listens for push, offline, upload-success and topic-update actions. It is
		// unregistered in onDestroy, so the two calls must stay paired.
		mBroadcast = new PushReceiver(this, null);
		IntentFilter filter = new IntentFilter();
		filter.addAction("hupan_action_push");
		filter.addAction("com.taobao.hupan.offline");
		filter.addAction("com.taobao.hupan.uploadsuccess");
		filter.addAction("hupan_action_topic_update");
		LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcast,
				filter);

		mHeadBgImage.setOnClickListener(this);
		mCrowdType = getIntent().getIntExtra("crowd_type", 0);
		toggleImage.setVisibility(View.GONE);
		if (mCrowdType == 1) {
			mShareListTitle.setText(getString(R.string.share_list_family));
			mFriendsImage.setText(getString(R.string.family));
		} else if (mCrowdType == 2) {
			mShareListTitle.setText(getString(R.string.share_list_lover));
			mFriendsImage.setText(getString(R.string.lover));
		} else {
			finish();
			return;
		}
		findViewById(R.id.hupan_title_image).setVisibility(View.GONE);
		mGuideImage.setImageResource(R.drawable.back_btn);
		frameLayout.setVisibility(View.VISIBLE);
		setListAdapter();
		if (mCrowdType != 0) {
			// At most one Crowd row is expected per type. With no row and no network, nothing is
			// requested and the screen keeps its initial state.
			mCrowd = DatabaseManager
					.getInstance()
					.selectSingle(Crowd.class, null,
							"crowd_type=" + mCrowdType, null, null,
							null, null, null);
			if (mCrowd != null) {
				setCrowdCover();
				initComponents();
			} else {
				if (NetworkUtil.isNetworkAvailable(mContext)) {
					new CrowdListCallback(this, this).execute((RequestParams) null);
				}
			}
		} else {
			finish();
			return;
		}
	}

	@Override
	public void setNoneVisible() {
		// An empty mTopicList shows the crowd-specific empty image. Either way, the toggle button
		// becomes visible again.
		if (mTopicList.size() == 0) {
			checkTopicNoneDisplay(true);
		} else {
			checkTopicNoneDisplay(false);
		}

		toggleImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns false when the crowd has no member. In that case it shows a dialog whose OK button
	 * opens the member screen through StartFriendsClickListener.
	 */
	private boolean checkPublish() {
		boolean ret = true;
		if (!isHaveMember()) {
			ret = false;
			if (mCrowdType == 1) {
				createDialog(getString(R.string.please_add_family));
			} else if (mCrowdType == 2) {
				createDialog(getString(R.string.please_add_lover));
			}
		}
		return ret;
	}

	/**
	 * When asked to show but mCrowd is still null, nothing changes. Hiding also drops the drawable
	 * so the image no longer holds it.
	 */
	private void checkTopicNoneDisplay(boolean show) {
		if (show) {
			if (mCrowd != null) {
				mTopicNoneImage.setVisibility(View.VISIBLE);
				if (mCrowd.getType() == 1) {
					mTopicNoneImage.setImageResource(R.drawable.family_topic_none);
				} else if (mCrowd.getType() == 2) {
					mTopicNoneImage.setImageResource(R.drawable.love_topic_none);
				}
			}
		} else {
			mTopicNoneImage.setVisibility(View.GONE);
			mTopicNoneImage.setImageDrawable(null);
		}

	}

	private void createDialog(String msg) {
		new AlertDialog.Builder(this)
				.setIcon(null)
				.setMessage(msg)
				.setPositiveButton(R.string.ok_btn,
						new StartFriendsClickListener(this))
				.setNegativeButton(R.string.cancel_btn, null).show();
	}

	/**
	 * Offline topics go first, then up to 50 stored top-level topics, newest first. For example, 2
	 * offline and 50 stored topics give 52 rows with the offline ones at positions 0 and 1. mCrowd
	 * must be non-null here.
	 */
	private void initComponents() {
		List<Topic> offlineShareList = getOfflineFromLocal();
		List<Topic> shareList = DatabaseManager.getInstance().select(Topic.class,
				null,
				"life_type=0"
						+ " AND " + "crowd_type" + "="
						+ mCrowd.getType() + " AND " + "parent_topic_id"
						+ "=0", null, null, null, "time" + " DESC, "
						+ "_id" + " limit 0," + 50, null);

		if (shareList == null) {
			shareList = new ArrayList<Topic>();
		}

		if (offlineShareList != null) {
			shareList.addAll(0, offlineShareList);
		}
		

		// shareList is never null at this point, so only the size matters. A non-empty list is
		// shown at once, and refresh then asks for newer topics.
		if (shareList != null && shareList.size() > 0) {
			isLoadMore = true;
			mTopicList.addAll(shareList);
			mAdapter.notifyDataSetChanged();
			mListView.setVisibility(View.VISIBLE);
			toggleImage.setVisibility(View.VISIBLE);
			frameLayout.setVisibility(View.GONE);

			refresh();
		} else {
			// With nothing stored, a crowd without members first fetches its members. A crowd with
			// members asks for the first page, since id 0 sends no order parameter.
			if (!isHaveMember()) {
				if (NetworkUtil.isNetworkAvailable(this)) {
					new CrowdMembersCallback(this, this).execute((RequestParams) null);
				}else{
					Toast.makeText(this, getString(R.string.network_null), Toast.LENGTH_SHORT).show();
					frameLayout.setVisibility(View.GONE);
				}
			} else {
				if (NetworkUtil.isNetworkAvailable(this)) {
					request(0, mPageSize, false, 0, 0);
				}else{
					Toast.makeText(this, getString(R.string.network_null), Toast.LENGTH_SHORT).show();
					frameLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Any CrowdRelation row for this crowd whose relation_id is not -1004 counts as a member. It
	 * dereferences mCrowd, so callers must check it first.
	 */
	private boolean isHaveMember() {
		boolean ret = false;
		if (DatabaseManager
				.getInstance()
				.selectSingle(
						CrowdRelation.class,
						null,
						"crowd_id" + "=" + mCrowd.getCrowdId()
								+ " and " + "relation_id"
								+ " <> " + "-1004",
						null, null, null, null, null) != null) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Swaps the topic adapter for the success adapter and drops the paging footer, so no topics or
	 * load-more row appear.
	 */
	public final void openSuccess() {
		FamilySuccessAdapter adapter = new FamilySuccessAdapter(this,
				mCrowd.getType());
		mListView.removeFooterView(mFooterView);
		mListView.setAdapter(adapter);
		toggleImage.setVisibility(View.GONE);
	}

	/**
	 * Stores the crowd the callback returns, so later clicks that read mCrowd work.
	 */
	public void openFamilySuccess(Crowd crowd) {
		mCrowd = crowd;
		Toast.makeText(this, getString(R.string.crowd_open_success),
				Toast.LENGTH_SHORT).show();
		mFriendsImage.setVisibility(View.VISIBLE);
		FamilySuccessAdapter adapter = new FamilySuccessAdapter(this,
				mCrowd.getType());
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * A non-empty cover URL on the crowd is loaded remotely. Otherwise the built-in cover for
	 * mCrowdType is used, and other types leave the image unchanged.
	 */
	public final void setCrowdCover() {
		if (mCrowd != null && !TextUtils.isEmpty(mCrowd.getCrowdCover())) {
			mHeadBgImage.loadImage(mCrowd.getCrowdCover());
		} else {
			switch (mCrowdType) {
			case 1:
				mHeadBgImage.setImageResource(R.drawable.share_family_cover);
				break;
			case 2:
				mHeadBgImage.setImageResource(R.drawable.share_lover_cover);
				break;
			}
		}
	}

	/**
	 * Used when no crowd exists. It shows the FamilyAdapter for the type in place of topics and
	 * hides the member and toggle buttons.
	 */
	public final void setCrowdNone() {
		setCrowdCover();
		mListView.removeFooterView(mFooterView);
		switch (mCrowdType) {
		case 1:
			FamilyAdapter adapter = new FamilyAdapter(this, 1);
			mListView.setAdapter(adapter);
			break;
		case 2:
			FamilyAdapter loverAdapter = new FamilyAdapter(this,
					2);
			mListView.setAdapter(loverAdapter);
			break;
		}
		mListView.setVisibility(View.VISIBLE);
		frameLayout.setVisibility(View.GONE);
		toggleImage.setVisibility(View.GONE);
		mFriendsImage.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.share_list_guide:
			finish();
			break;
		case R.id.share_list_friends:
			startFriends();
			break;
		case R.id.share_list_head_bg:
			if (mCrowd != null) {
				// isCover tells onActivityResult to treat the picked image as a 1:1 cover of 360
				// by 360. isStartLock is cleared before leaving for the picker and set again in
				// onResume.
				isCover = true;
				isStartLock = false;
				ImagePickerHelper.getInstance().showPickerWithCrop(this, 1, 1,
						360, 360, getString(R.string.choose_picture_dlg_cover));
			}
			break;
		case R.id.share_camera:
			// Unlike voice and text, this path does not call checkPublish. The share and filter
			// screens are offered as extra choices next to the picker, and both carry type 2 and
			// the crowd type.
			isCover = false;
			Intent shareIntent = new Intent(this, ShareActivity.class);
			shareIntent.putExtra("type", 2);
			shareIntent.putExtra("crowd_type", mCrowdType);
			Intent filterIntent=new Intent(this, ImageFilterActivity.class);
			filterIntent.putExtra("type", 2);
			filterIntent.putExtra("crowd_type", mCrowd.getType());
			
			Parcelable[] extraIntents= new Parcelable[]{shareIntent,filterIntent};
			isStartLock = false;
			ImagePickerHelper.getInstance().showMultiPicker(this,
					getString(R.string.choose_picture_dlg_record),
					extraIntents);
			break;
		case R.id.share_voice:
			// Voice and text publishing only start when checkPublish finds a member.
			if (checkPublish()) {
				Intent voiceIntent = new Intent(this, RecordActivity.class);
				voiceIntent.putExtra("crowd_type", mCrowd.getType());
				startActivity(voiceIntent);
			}
			break;
		case R.id.share_text:
			if (checkPublish()) {
				Intent textIntent = new Intent(this, ShareActivity.class);
				textIntent.putExtra("crowd_type", mCrowd.getType());
				startActivity(textIntent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		// isPause lets onResume tell a return from the background apart from the first start.
		isPause = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isStartLock = true;
		int showSize = mTopicList.size();
		final User currentUser = HupanApplication.getInstance()
				.getCurrentUser();
		final String avatarUrl = currentUser.getAvatar();
		mAvatar.loadImage(avatarUrl, HupanApplication.getInstance()
				.getDefaultAvatarBmp());
		mUserNameText.setText(currentUser.getUserName() == null ? ""
				: currentUser.getUserName());

		// This branch runs only after a pause with a known crowd. An empty list with members shows
		// the empty image and restores the topic adapter. An empty list without members shows the
		// success adapter. isPause is reset afterwards.
		if (isPause && mCrowd != null) {
			if (showSize == 0) {
				if (isHaveMember()) {
					checkTopicNoneDisplay(true);
					mListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					toggleImage.setVisibility(View.VISIBLE);
				} else {
					checkTopicNoneDisplay(false);
					openSuccess();
					toggleImage.setVisibility(View.GONE);
				}
			} else {
				checkTopicNoneDisplay(false);
			}
		} else {
			checkTopicNoneDisplay(false);
		}
		isPause = false;
	}

	@Override
	protected void onDestroy() {
		if (mBroadcast != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					mBroadcast);
			mBroadcast = null;
		}
		super.onDestroy();
	}

	public final void startFriends() {
		// A missing crowd only shows a toast naming the type. The lover manager gets no crowd_type
		// extra, while the family manager does. Request code 14 is handled in onActivityResult.
		if (mCrowd == null && mCrowdType == 1) {
			Toast.makeText(this, getString(R.string.open_your_family),
					Toast.LENGTH_SHORT).show();
		} else {
			if (mCrowdType == 2 && mCrowd == null) {
				Toast.makeText(this, getString(R.string.open_your_lover),
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent;
				if (mCrowdType == 2) {
					intent = new Intent(this, LoversSpaceManagerActivity.class);
				} else {
					intent = new Intent(this, FamilySpaceManagerActivity.class);
					intent.putExtra("crowd_type", mCrowdType);
				}
				startActivityForResult(intent, 14);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 0 is Activity.RESULT_CANCELED, so every cancelled result is ignored before data is read.
		if (resultCode == 0) {
			return;
		}
		switch (requestCode) {
		case 2:
			boolean isDelete = data.getBooleanExtra("isDelete", false);
			// 处理删除状态
			if (isDelete) {
				// A positive topic_id matches a server topic. Otherwise share_id matches an
				// offline topic. For example, topic_id 0 and share_id 7 remove the first topic
				// whose shareId is 7. Only the first match is removed.
				long topicId = data.getLongExtra("topic_id", 0);
				long offTopicId = -1;
				if (topicId == 0) {
					offTopicId = data.getLongExtra("share_id", -1);
				}
				Topic curTopic;
				for (int i = 0; i < mTopicList.size(); i++) {
					curTopic = mTopicList.get(i);
					if ((topicId > 0 && curTopic.getTopicId() == topicId)
							|| (offTopicId >= 0 && curTopic.getShareId() == offTopicId)) {
						mTopicList.remove(i);
						break;
					}
				}

				mAdapter.notifyDataSetChanged();
				break;
			}
			// 更新被修改的话题
			Topic topic = (Topic) data
					.getSerializableExtra("topic");
			if (topic != null) {
				int size = mTopicList.size();
				for (int index = 0; index < size; index++) {
					Topic item = mTopicList.get(index);
					// Only the first topic that TopicUtils.isSameTopic matches is replaced with
					// the edited copy.
					if (TopicUtils.isSameTopic(topic, item)) {
						mTopicList.set(index, topic);
						break;
					}
				}
				mAdapter.notifyDataSetChanged();
			}
			break;
		case 14:
			// A changed lover empties the list so old topics are no longer shown.
			if (data.getBooleanExtra("lover_is_changed", false)) {
				mTopicList.clear();
				mAdapter.notifyDataSetChanged();
			}
			break;
		case 20:
			// This is the picker result. For a cover, the orientation is read and a rotated
			// thumbnail is written, and then the image is cropped at 1:1 and 360 by 360 under code
			// 21. Otherwise a thumbnail is decoded, recycled at once, and the orientation is
			// passed to the filter screen.
			mImagePath = ImagePickerHelper.getInstance().getSelectedPath();
			if (isCover) {
				if (!TextUtils.isEmpty(mImagePath)) {
					int rotate = ImageUtil.getOrientation(mImagePath, null,
							null);
					ImageUtil.compressFileAndRotateToBitmapThumb(mImagePath,
							rotate);
					ImageChooser.cropImage(this, 1, 1, 360, 360, 21, mImagePath);
				}
			} else {
				if(!TextUtils.isEmpty(mImagePath)){
					int rotate = ImageUtil.getOrientation(
							mImagePath, null, null);
					Bitmap bmp = ImageUtil
							.compressFileToBitmapThumb(mImagePath);
					if (bmp != null) {
						bmp.recycle();
					}
					Intent intent = new Intent(this,
							ImageFilterActivity.class);
					intent.putExtra("image_path",mImagePath);
					intent.putExtra("type", 2);
					intent.putExtra("crowd_type", mCrowd.getType());
					intent.putExtra("image_orientation",
							rotate);
					startActivity(intent);
				}
			}
			break;
		case 21:
			if (data != null) {
				mImagePath = ImagePickerHelper.getInstance().getSelectedPath();
				Uri uri = data.getData();
					if (isCover) {
						FileOutputStream outStream = null;
						InputStream inputStream = null;
						Bitmap bitmap = data.getParcelableExtra("data");
						// The crop is saved over the picked file. When no path was picked, it goes
						// to a new .jpg from DataDirectory.
						String savePath = TextUtils.isEmpty(mImagePath) ? DataDirectory.createFilePath(".jpg")
								: mImagePath;
						if (null == bitmap) {
							// 没有返回位图时从 uri 复制裁剪后的图片
							try {
								inputStream = getContentResolver()
								.openInputStream(uri);
								outStream = new FileOutputStream(new File(savePath));
								// The crop is copied in 1024-byte chunks, flushing after every
								// fifth chunk, which is about every 5120 bytes.
								byte[] buffer = new byte[1024];
								int byteCount = 0;
								int total=0;
								while ((byteCount = inputStream.read(buffer)) != -1) {
									outStream.write(buffer, 0, byteCount);
									if(++total%5==0){
										outStream.flush();
									}
								}
							} catch (Throwable e) {
								e.printStackTrace();
							} finally {
								try {
									if (inputStream != null) {
										inputStream.close();
									}
									if (outStream != null) {
										outStream.close();
									}
								} catch (Exception e) {
								}
							}
						} else {
							ImageUtil.writeBitmap(savePath, bitmap);
							bitmap.recycle();
						}

						// The path is uploaded and kept in mCurrnetpath whether or not the copy
						// above threw an exception.
						uploadCover(savePath);
						mCurrnetpath = savePath;
					} else {
						Intent intent = new Intent(this,
								ImageFilterActivity.class);
						intent.putExtra("image_path", mImagePath);
						intent.putExtra("type", 2);
						// A non-cover crop goes to the filter screen with both the picked path and
						// the crop uri.
						intent.putExtra("uri", uri);
						intent.putExtra("crowd_type", mCrowd.getType());
						startActivity(intent);
					}
				}
			break;
		}
	}

	private void uploadCover(String fileId) {
		// Sends a form with an empty JSON data object, the cover file and a "PUT" key, through
		// CrowdCoverCallback.
		RequestParams params = new RequestParams();
		params.put("data", "{\"data\":{}}");
		try {
			params.put("cover", new File(fileId));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		params.put("PUT", "");
		new CrowdCoverCallback(this, this).sendForm(params);
	}

	@Override
	protected List<Topic> getOfflineFromLocal() {
		List<Topic> shareList = null;
		// Crowd type 1 reads offline category 2 and type 2 reads category 3. Any other type
		// returns null.
		switch (mCrowd.getType()) {
		case 1:
			shareList = OfflineTopicManager.getInstance().getOfflineTopics(
					2, 0L);
			break;
		case 2:
			shareList = OfflineTopicManager.getInstance().getOfflineTopics(
					3, 0L);
			break;
		}

		if (shareList != null) {
			int count = 0;
			List<OfflineTopic> offspringList;
			ImageUrl[] urls;

			for (Topic topic : shareList) {
				// Only topics with an original image gather child OfflineTopic rows whose
				// parent_id equals the topic's shareId. urls[0] is the topic's own image. For
				// example, 2 children give 3 urls and an image count of 3.
				if (!TextUtils.isEmpty(topic.getOriginImageUrl())) {
					offspringList = DatabaseManager
							.getInstance()
							.select(OfflineTopic.class,
									"parent_id" + " = "
											+ topic.getShareId(), null);
					if (offspringList != null && (count = offspringList.size()) > 0) {
						topic.setImageUrl(urls = new ImageUrl[count+1]);
						urls[0] = new ImageUrl();
						urls[0].setLcoalUrl(topic.getOriginImageUrl());
						for (int i = 0; i < count; i++) {
							urls[i + 1] = new ImageUrl();
							urls[i + 1].setLcoalUrl(offspringList.get(i)
									.getImageUrl());
						}
						topic.setImageNum(count+1);
					}
				}
			}
		}
		return shareList;
	}

	@Override
	protected void refresh() {
		// Needs a crowd with a member. It passes the first topic id, the saved stamp for the type
		// and the current row count as show_size.
		if (mCrowd != null && isHaveMember()) {
			SharedPreferences prefs = getSharedPreferences("hupan", 0);
			// get Topic
			long topicId = getFirstTopicId();

			long stamp = 0;
			switch (mCrowd.getType()) {
			case 1:
				stamp = prefs.getLong("topic_family_stamp", 0);
				break;
			case 2:
				stamp = prefs.getLong("topic_lover_stamp", 0);
				break;
			}

			int showSize = mTopicList.size();
			request(topicId, mPageSize, false, showSize, stamp);
		}
	}

	@Override
	public void request(long sinceId, int pageSize, Boolean isNext,
			int showSize, long stamp) {
		// Going offline only shows a toast. The new-topic flag for the crowd type is cleared only
		// once a request is really sent.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, getString(R.string.network_null), Toast.LENGTH_SHORT).show();
			return;
		}
		
		mRefreshImage.setImageResource(R.drawable.share_list_refresh);
		SharedPreferences prefs = getSharedPreferences("hupan", 0);
		if (mCrowd.getType() == 1) {
			prefs.edit().putBoolean("family_new", false).commit();
		} else {
			prefs.edit().putBoolean("love_new", false).commit();
		}

		RequestParams params = new RequestParams();
		params.put("start_id", Long.valueOf(sinceId));
		params.put("pageSize", Integer.valueOf(pageSize));
		params.put("show_event", Boolean.valueOf(true));

		// for refresh
		if (showSize != 0) {
			params.put("show_size", Integer.valueOf(showSize));
		}

		if (stamp != 0) {
			params.put("stamp", Long.valueOf(stamp));
		}

		if (sinceId != 0) {
			if (isNext) {
				params.put("order", "next");
			} else {
				params.put("order", "pre");
			}
		}

		params.put("crowdId", Long.valueOf(mCrowd.getCrowdId()));
		params.put("type", Integer.valueOf(8));
		TopicListHandler listDataHandler = new TopicListHandler(this,
				this);
		// The handler fields are set before execute so it knows which list and paging position the
		// reply belongs to.
		listDataHandler.listType = mCrowd.getType();
		listDataHandler.sinceId = sinceId;
		listDataHandler.refreshing = isNext;
		listDataHandler.execute(params);
	}

}
