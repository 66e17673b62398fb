/*
 * Shows the current user's own home page: a header with avatar and cover image, and a list of the
 * user's top-level topics gathered from unreported offline topics, the local database and a server
 * request. Every topic is held in mTopicAllList, and chooseType selects which of them are copied
 * into mTopicList, the list the adapter shows. Tapping the avatar or cover opens the image picker,
 * and onActivityResult crops the picture and uploads it. On return from the detail page,
 * onActivityResult also drops a deleted topic. The activity listens for changes to the Topic
 * table: a non-append updateList sets isDataChange, so the next table change makes dataChange
 * reload the whole list from the database.
 */
package com.taobao.hupan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseUtil;
import com.obrilia.android.database.IDataListener;
import com.obrilia.android.image.ImageUtil;
import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.R;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.logtrack.HupanUserLogTrack;
import com.taobao.hupan.model.ImageUrl;
import com.taobao.hupan.model.OfflineTopic;
import com.taobao.hupan.model.Topic;
import com.taobao.hupan.model.User;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import unnamed.DataDirectory;
import unnamed.FileUtils;
import unnamed.ImageChooser;
import unnamed.ImagePickerHelper;
import unnamed.NetworkUtil;
import unnamed.OfflineTopicManager;
import unnamed.ProfileCallback;
import unnamed.RequestParams;
import unnamed.TopicListCallback;
import unnamed.UpdateCoverCallback;
import unnamed.UploadAvatarCallback;

/**
 * Class hupan HomePage
 *
 */
public class HomePageActivity extends SingleBaseActivity implements View.OnClickListener, IDataListener {
	/**
	 * Filter panel, opened and closed by the home_page_friends_home click.
	 */
	private LinearLayout ChooseLayout; // 选择类别布局
	/**
	 * Filter code. 3 shows every topic, while 2 and 0 show only topics whose private level equals
	 * that number; UpdateTopicList, onClick and setChooseTickVisible all use these codes.
	 */
	private int chooseType = 3; // 选择类别
	private TextView mNoTopicText;
	public ImageView mNoCoverImage;// 用户无封面图像
	private LinearLayout AllTextView; // 选择所有布局
	private ImageView AllImageView; // 选择所有的勾
	private LinearLayout PrivateTextView; // 选择隐私布局
	private ImageView PrivateImageView; // 选择隐私的勾
	private LinearLayout SpecifiedTextView; // 选择指定布局
	private ImageView SpecifiedImageView; // 选择指定的勾

	/**
	 * Set only after a cropped avatar file passes checkImagePath; reset to null when the check
	 * fails.
	 */
	public String avatarPath; // 上传头像的时候的路径
	/**
	 * Set by the header tap before the picker opens, so request 20 knows which crop size and
	 * request code to use.
	 */
	private boolean isCover; // 是否是传封面
	/**
	 * Photo file from the picker; deleted once a crop result comes back in request 21 or 111.
	 */
	private String cameraImagePath;
	/**
	 * Path of the last cover file sent by sendCover.
	 */
	public String mCurrnetpath;

	public User mNewInfo; // 拉取的用户信息
	boolean isRequestAll = true;
	/**
	 * Gate for the full reload in dataChange; set by a non-append updateList and cleared after the
	 * reload.
	 */
	boolean isDataChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHeaderView = getLayoutInflater().inflate(R.layout.home_page_header, null);
		mCover = (ImageViewEx)mHeaderView.findViewById(R.id.home_page_cover);
		mCover.setOnClickListener(this);
		mAvatar = (ImageViewEx)mHeaderView.findViewById(R.id.home_page_avatar);
		mAvatar.setOnClickListener(this);
		mNoCoverImage = (ImageView)mHeaderView.findViewById(R.id.home_page_head_null);
		mNoTopicText = (TextView)mHeaderView.findViewById(R.id.home_page_no_topic_text);
		mFriendsBtn.setVisibility(View.GONE);

		// 选择类型界面
		ChooseLayout = (LinearLayout)findViewById(R.id.home_page_choose);
		AllTextView = (LinearLayout)findViewById(R.id.home_page_choose_all_layout);
		AllTextView.setOnClickListener(this);
		PrivateTextView = (LinearLayout)findViewById(R.id.home_page_choose_private_layout);
		PrivateTextView.setOnClickListener(this);
		SpecifiedTextView = (LinearLayout)findViewById(R.id.home_page_choose_specified_layout);
		SpecifiedTextView.setOnClickListener(this);
		ChooseLayout = (LinearLayout)findViewById(R.id.home_page_choose);
		SpecifiedImageView = (ImageView)findViewById(R.id.personal_choose_tick_specified);
		AllImageView = (ImageView)findViewById(R.id.personal_choose_tick_all);
		PrivateImageView = (ImageView)findViewById(R.id.personal_choose_tick_private);

		mSecondHeaderView = getLayoutInflater().inflate(R.layout.home_page_second_header, null);
		mSecondHeaderViewImage = (ImageView)mSecondHeaderView
			.findViewById(R.id.home_page_second_header_specified_image);
		mSecondHeaderPersonalViewImage = (ImageView)mSecondHeaderView
			.findViewById(R.id.home_page_second_header_personal_image);
		// The second header stays hidden until the private or specified filter is picked in
		// onClick.
		mSecondHeaderView.setVisibility(View.GONE);
		mSecondHeaderViewImage.setVisibility(View.GONE);
		mSecondHeaderPersonalViewImage.setVisibility(View.GONE);
		mNameText.setText(getString(R.string.navi_record));
		// initList runs before requestInfo, which adds to mTopicList and notifies mAdapter.
		initList();
		if (mUserInfo != null) {
			mSecondFooterViewText.setText(getString(R.string.join_in_hupan, mUserInfo.getUserName()));
		}
		requestInfo();
		// A create count of 0 is passed on as -1 and any other count unchanged, e.g. 0 gives -1
		// and 5 gives 5.
		int createNum = mUserInfo.getCreateNum();
		if (createNum == 0) {
			refreshCreateTime(mUserInfo.getCreateTime(), -1);
		} else {
			refreshCreateTime(mUserInfo.getCreateTime(), createNum);
		}
		setChooseTickVisible(chooseType);
		// From here on, writes to the Topic table call dataChange; onDestroy unregisters so no
		// callback reaches a destroyed activity.
		DatabaseManager.getInstance().registeTableChangeListener(DatabaseUtil.getTableName(Topic.class), this);
	}

	@Override
	protected void onDestroy() {
		DatabaseManager.getInstance().unregisteTableChangeListener(DatabaseUtil.getTableName(Topic.class), this);
		super.onDestroy();
	}

	/**
	 * 第一次加载信息
	 */
	private void firstInitInfo() {
		// Shows the cached profile before the server answers; the no-cover placeholder appears for
		// an empty cover URL, and refreshCover is still called with it.
		if (mUserInfo != null) {
			String avatarUrl = mUserInfo.getAvatar();
			mAvatar.loadImage(avatarUrl, HupanApplication.getInstance().getDefaultAvatarBmp());
			String coverUrl = mUserInfo.getCoverUrl();
			if (TextUtils.isEmpty(coverUrl)) {
				mNoCoverImage.setVisibility(View.VISIBLE);
			}
			refreshCover(coverUrl);
		}
	}

	/**
	 * 用拉取的用户信息刷新界面
	 */
	@Override
	public void InitInfo() {
		// Compares the fetched profile mNewInfo with the cached mUserInfo. The avatar is reloaded
		// only when both URLs are non-empty and differ. The count shown adds the offline topics to
		// the server count, e.g. 2 offline and 10 on the server show 12.
		if (mUserInfo != null && mNewInfo != null) {
			String icon_url = mUserInfo.getAvatar();
			String new_icon_url = mNewInfo.getAvatar();
			if (!TextUtils.isEmpty(icon_url) && !TextUtils.isEmpty(new_icon_url) && !icon_url.equals(new_icon_url)) {
				mAvatar.loadImage(new_icon_url, HupanApplication.getInstance().getDefaultAvatarBmp());
			}
			String cover_url = mNewInfo.getCoverUrl();
			if (TextUtils.isEmpty(cover_url)) {
				mNoCoverImage.setVisibility(View.VISIBLE);
			} else {
				String old_cover_url = mUserInfo.getCoverUrl();
				// Cover reloads when there was no old cover or the URL changed; an unchanged URL
				// keeps the image loaded by firstInitInfo.
				if (TextUtils.isEmpty(old_cover_url) || !old_cover_url.equals(cover_url)) {
					refreshCover(cover_url);
				}
			}
			int unReportSize = 0;
			List<Topic> offlineTopics = getOfflineFromLocal();
			if (offlineTopics != null) {
				unReportSize = offlineTopics.size();
			}
			refreshCreateTime(mNewInfo.getCreateTime(), unReportSize + mNewInfo.getCreateNum());
		}
	}

	/**
	 * Order matters: the cached header is shown, offline topics go to the front of mTopicAllList,
	 * firstInitList appends database topics after them, and the profile request follows. Returns
	 * the number of offline topics, or 0 when there are none.
	 */
	protected int requestInfo() {
		int unReportSize = 0;
		firstInitInfo();
		List<Topic> offlineTopics = getOfflineFromLocal();
		if (offlineTopics != null && offlineTopics.size() > 0) {
			mTopicAllList.addAll(offlineTopics);
			UpdateTopicList();
			unReportSize = offlineTopics.size();
		}
		firstInitList(mUserInfo.getUserId());
		RequestParams params = new RequestParams();
		params.put("uid", Long.valueOf(mUserInfo.getUserId()));
		new ProfileCallback(this, this).sendForm(params);
		return unReportSize;
	}

	protected void firstInitList(long user_id) {
		// Selects top-level topics (parent_topic_id=0) of the user from HupanApplication's current
		// user, newest first; the user_id argument is not used in the query.
		List<Topic> list = DatabaseManager
			.getInstance()
			.select(
				Topic.class,
				null,
				"user_id=" + HupanApplication.getInstance().getCurrentUser().getUserId() + " AND "
					+ "parent_topic_id=0", null, null, null, "time desc", null);
		if (mTopicAllList == null) {
			mTopicAllList = new ArrayList<Topic>();
		}
		if (list != null && !list.isEmpty()) {
			mTopicAllList.addAll(list);
		}
		UpdateTopicList();
		if (mTopicList != null && mTopicList.size() > 0) {
			isLoadMore = true;
			if (mTopicList.size() == 0) {
				InitRelation(false);
			} else {
				InitRelation(true);
			}
			mAdapter.notifyDataSetChanged();
		}

		// Without a network the list keeps only local data; with one, the first page is requested
		// starting from id 0.
		if (NetworkUtil.isNetworkAvailable(this)) {
			requestTopic(0l, mPageSize, true);
		}
	}

	@Override
	protected void requestTopic(long start_id, int page_size, boolean isFirst) {
		// Both branches build the same URL, e.g. start_id 0 and page size 20 give
		// "?show_event=true&start_id=0&scope=0&pageSize=20" after url_activities_mine. They differ
		// only in the callback constructor: the first page passes false plus an extra false, and
		// later pages pass start_id > 0.
		StringBuffer urlString = new StringBuffer();
		if (isFirst) {
			urlString.append(getString(R.string.url_activities_mine)).append("?show_event=true&start_id=")
				.append(start_id).append("&scope=0").append("&pageSize=").append(page_size);

			TopicListCallback callback = new TopicListCallback(this, mContext, false, urlString.toString(), false);
			callback.execute((RequestParams) null);

		} else {
			urlString.append(getString(R.string.url_activities_mine)).append("?show_event=true&start_id=")
				.append(start_id).append("&scope=0").append("&pageSize=").append(page_size);
			TopicListCallback callback = new TopicListCallback(this, mContext, start_id > 0, urlString.toString());
			callback.execute((RequestParams) null);
		}
	}

	@Override
	/*
	 * 更新至列表
	 */
	protected void UpdateTopicList() {
		// Rebuilds mTopicList from mTopicAllList for the current filter. It does not notify the
		// adapter; callers do that. A chooseType other than 3, 2 or 0 leaves the list empty.
		mTopicList.clear();
		if (chooseType == 3) {
			if (!mTopicAllList.isEmpty()) {
				mTopicList.addAll(mTopicAllList);
			}
		} else if (chooseType == 2) {
			for (int i = 0; i < mTopicAllList.size(); i++) {
				Topic item = mTopicAllList.get(i);
				if (Integer.valueOf(item.getPrivateLevel()) == 2) {
					mTopicList.add(item);
				}
			}
		} else if (chooseType == 0) {
			for (int i = 0; i < mTopicAllList.size(); i++) {
				Topic item = mTopicAllList.get(i);
				if (Integer.valueOf(item.getPrivateLevel()) == 0) {
					mTopicList.add(item);
				}
			}
		}
	}

	@Override
	/**
	 * 处理拍照、裁剪及详情页返回的结果
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result is ignored entirely, and super is not called for it.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case 20: {
				cameraImagePath = ImagePickerHelper.getInstance().getSelectedPath();
				// Request 20 is the picked photo: it is shrunk to at most 780 pixels with its EXIF
				// rotation applied, then sent to a square crop at 360 for the cover (request 111)
				// or 340 for the avatar (request 21).
				int angle = ImageUtil.getOrientation(cameraImagePath, null, null);
				if (!TextUtils.isEmpty(cameraImagePath)) {
					ImageUtil.compressFileAndRotateToBitmapThumb(cameraImagePath, 780,
						780, angle);
				}
				if (isCover) {
					ImageChooser.cropImage(this, 1, 1, 360, 360, 111, cameraImagePath);
				} else {
					ImageChooser.cropImage(this, 1, 1, 340, 340, 21, cameraImagePath);
				}
				break;
			}
			case 21:
				// Avatar crop result. The crop may come back as a Uri or as a bitmap in the "data"
				// extra; a bitmap is written to a new .jpg and recycled. A file that fails
				// checkImagePath is deleted and nothing is uploaded.
				if (data == null) {
					return;
				}
				if (!TextUtils.isEmpty(cameraImagePath)) {
					// 图片截取成功，删除图片拍摄时得保存的文件
					FileUtils.deleteFileSafely(cameraImagePath);
					cameraImagePath = null;
				}
				Uri photoUri = data.getData();
				Bitmap bitmap = data.getParcelableExtra("data");
				String path = null;
				if (bitmap == null) {
					path = ImageUtil.thumbnailCompress2File(this, photoUri);
				} else {
					path = DataDirectory.createFilePath(".jpg");
					ImageUtil.writeBitmap(path, bitmap);
					bitmap.recycle();
				}
				if (!ImagePickerHelper.getInstance().checkImagePath(this, path)) {
					new File(path).delete();
					avatarPath = null;
					return;
				}
				avatarPath = path;
				RequestParams params = new RequestParams();
				try {
					params.put("image", new File(avatarPath));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				new UploadAvatarCallback(this, mContext).sendForm(params);
				break;
			case 111:
				// Cover crop result, handled like the avatar. A file that fails the check is left
				// on disk, and the cover is not sent.
				if (data == null) {
					return;
				}
				if (!TextUtils.isEmpty(cameraImagePath)) {
					// 图片截取成功，删除图片拍摄时得保存的文件
					FileUtils.deleteFileSafely(cameraImagePath);
					cameraImagePath = null;
				}
				Uri cropUri = data.getData();
				Bitmap bitmap_crop = data.getParcelableExtra("data");
				String crop_path = null;
				if (bitmap_crop == null) {
					crop_path = ImageUtil.thumbnailCompress2File(this, cropUri);
				} else {
					crop_path = DataDirectory.createFilePath(".jpg");
					ImageUtil.writeBitmap(crop_path, bitmap_crop);
					bitmap_crop.recycle();
				}
				if (!ImagePickerHelper.getInstance().checkImagePath(this, crop_path)) {
					return;
				}
				sendCover(crop_path);
				mCurrnetpath = crop_path;
				break;
			// Return from ShareDetailsActivity, started by startDetail. A topic_id above 0 removes
			// that topic, decrements the create count and saves the user. If topic_id is 0,
			// share_id is matched instead and the count is unchanged: e.g. topic_id 0 and share_id
			// 42 remove the topic with share id 42. Only the first match is removed.
			case 2: // 删除topic
				boolean isDelete = data.getBooleanExtra("isDelete", false);
				setChooseTickVisible(chooseType);
				if (isDelete) {
					long tid = data.getLongExtra("topic_id", 0);
					long delete_share_id = -1;
					if (tid == 0) {
						delete_share_id = data.getLongExtra("share_id", -1);
					}
					for (int i = 0; i < mTopicAllList.size(); i++) {
						Topic topic = mTopicAllList.get(i);
						if (tid > 0 && topic.getTopicId() == tid) {
							mTopicAllList.remove(i);
							UpdateTopicList();
							int createNum = mUserInfo.getCreateNum();
							mUserInfo.setCreateNum(--createNum);
							DatabaseManager.getInstance().update(User.class, mUserInfo.getContentValues());
							break;
						} else if (delete_share_id > 0 && topic.getShareId() == delete_share_id) {
							mTopicAllList.remove(i);
							UpdateTopicList();
							break;
						}
					}
					mAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
			// Runs for every result that is not cancelled, except the early returns in requests 21
			// and 111.
			setChooseTickVisible(chooseType);
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * 上传封面
	 * 
	 * @param path
	 */
	private void sendCover(String path) {
		// Form fields are a fixed JSON "data" value, the "cover" file and source "2". If the file
		// is missing, the exception is printed and the form is sent without a cover.
		RequestParams params = new RequestParams();
		params.put("data", "{\"data\":{}}");
		try {
			params.put("cover", new File(path));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		params.put("source", "2");
		new UpdateCoverCallback(this, mContext).sendForm(params);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The first two list positions are skipped, so position p maps to mTopicList index p-2,
		// e.g. position 2 opens index 0. Positions past size+1 do nothing.
		if (1 < position && position <= (mTopicList.size() + 1)) {
			Topic topic = mTopicList.get(position - 2);
			startDetail(topic);
		}
	}

	/**
	 * 设置choose 总的选项的对勾是否显示
	 * 
	 * @param type
	 */
	private void setChooseTickVisible(int type) {
		// Shows the tick of the chosen filter only; an unknown code leaves all ticks as they are.
		switch (type) {
		case 0:
			AllImageView.setVisibility(View.GONE);
			PrivateImageView.setVisibility(View.GONE);
			SpecifiedImageView.setVisibility(View.VISIBLE);
			break;
		case 2:
			AllImageView.setVisibility(View.GONE);
			PrivateImageView.setVisibility(View.VISIBLE);
			SpecifiedImageView.setVisibility(View.GONE);
			break;
		case 3:
			AllImageView.setVisibility(View.VISIBLE);
			PrivateImageView.setVisibility(View.GONE);
			SpecifiedImageView.setVisibility(View.GONE);
			break;
		default:

			break;
		}
	}

	private void startDetail(Topic topic) {
		Intent intent = new Intent(mContext, ShareDetailsActivity.class);
		// share_id is added only for topics without a topic id, matching the lookup in request 2
		// of onActivityResult.
		if (topic.getTopicId() == 0) {
			intent.putExtra("share_id", topic.getShareId());
		}
		intent.putExtra("topic_id", topic.getTopicId());
		intent.putExtra("user_id", topic.getUserId());
		startActivityForResult(intent, 2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_page_choose_all_layout:
			// Each filter case rebuilds mTopicList only when the filter actually changes. In every
			// case it then hides the panel, updates the ticks and logs the choice.
			if (chooseType != 3) {
				mTopicList.clear();
				mTopicList.addAll(mTopicAllList);
				mAdapter.notifyDataSetChanged();
				chooseType = 3;
			}
			mSecondHeaderView.setVisibility(View.GONE);
			mSecondHeaderViewImage.setVisibility(View.GONE);
			mSecondHeaderPersonalViewImage.setVisibility(View.GONE);
			setChooseTickVisible(chooseType);
			ChooseLayout.setVisibility(View.GONE);
			HupanUserLogTrack.recordEvent(getString(R.string.LogStat_AllRecord), this);
			break;
		case R.id.home_page_choose_private_layout:
			if (chooseType != 2) {
				mTopicList.clear();
				for (int i = 0; i < mTopicAllList.size(); i++) {
					Topic item = mTopicAllList.get(i);
					if (Integer.valueOf(item.getPrivateLevel()) == 2) {
						mTopicList.add(item);
					}
				}
				mAdapter.notifyDataSetChanged();
				chooseType = 2;
			}
			mSecondHeaderView.setVisibility(View.VISIBLE);
			mSecondHeaderViewImage.setVisibility(View.GONE);
			mSecondHeaderPersonalViewImage.setVisibility(View.VISIBLE);
			setChooseTickVisible(chooseType);
			ChooseLayout.setVisibility(View.GONE);
			HupanUserLogTrack.recordEvent(getString(R.string.LogStat_PrivateRecord), this);
			break;
		case R.id.home_page_choose_specified_layout:
			if (chooseType != 0) {
				mTopicList.clear();
				for (int i = 0; i < mTopicAllList.size(); i++) {
					Topic item = mTopicAllList.get(i);
					if (Integer.valueOf(item.getPrivateLevel()) == 0) {
						mTopicList.add(item);
					}
				}
				mAdapter.notifyDataSetChanged();
				chooseType = 0;
			}
			mSecondHeaderView.setVisibility(View.VISIBLE);
			mSecondHeaderViewImage.setVisibility(View.VISIBLE);
			mSecondHeaderPersonalViewImage.setVisibility(View.GONE);
			setChooseTickVisible(chooseType);
			ChooseLayout.setVisibility(View.GONE);
			HupanUserLogTrack.recordEvent(getString(R.string.LogStat_SpeRecord), this);
			break;
		case R.id.home_page_friends_home:
			if (ChooseLayout.getVisibility() == View.VISIBLE) {
				ChooseLayout.setVisibility(View.GONE);
			} else {
				ChooseLayout.setVisibility(View.VISIBLE);
			}
			HupanUserLogTrack.recordEvent(getString(R.string.LogStat_DisplayOption), this);
			break;
		case R.id.home_page_cover:
			// isCover must be set before the picker opens, because request 20 reads it to route
			// the crop.
			isCover = true;
			isStartLock = false;
			ImagePickerHelper.getInstance().showPickerWithSize(this, getString(R.string.choose_picture_dlg_cover), 111);
			break;
		case R.id.home_page_avatar:
			isCover = false;
			isStartLock = false;
			ImagePickerHelper.getInstance().showPickerWithCrop(this, 1, 1, 340, 340,
				getString(R.string.choose_picture_dlg_title));
			break;
		default:
			break;
		}
		// Runs after every click: the second footer shows when the filtered list is empty.
		// super.onClick then handles the rest.
		setSecondFooterViewVisibility(mTopicList.isEmpty());
		super.onClick(v);
	}

	@Override
	public void InitRelation(boolean flag) {
		// Shows the no-topic text for false; true never hides it again.
		if (!flag) {
			mNoTopicText.setVisibility(View.VISIBLE);
		}
		setSecondFooterViewVisibility(!flag);
	}

	@Override
	public void updateList(ArrayList<Topic> list, boolean isAppend) {
		// Server topics are saved to the database first. When appending, the page goes to the end
		// of mTopicAllList, but only if that list is not empty. Otherwise isDataChange is set so
		// dataChange reloads everything. The adapter is not notified here.
		DatabaseManager.getInstance().replace(Topic.class, list);
		isDataChange = !isAppend;
		if (isAppend) {
			if (!mTopicAllList.isEmpty()) {
				mTopicAllList.addAll(list);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				if (!isLoadMore) {
					setFootViewGone();
				}
				isLoading = false;
			}
		}
		UpdateTopicList();
	}

	@Override
	public void dataChange(String tableName) {
		// Full reload only when isDataChange is set: offline topics come first, then the database
		// rows. The footer is removed when no more pages are expected. The flag is then cleared,
		// so later table writes do not reload until the next non-append updateList.
		if (DatabaseUtil.getTableName(Topic.class).equals(tableName) && isDataChange) {
			if (mTopicAllList != null) {
				mTopicList.clear();
				mTopicAllList.clear();
				String uid = String.valueOf(HupanApplication.getInstance().getCurrentUser().getUserId());
				List<Topic> offlineTopics = getOfflineFromLocal();
				if (offlineTopics != null && offlineTopics.size() > 0) {
					mTopicAllList.addAll(offlineTopics);
				}
				List<Topic> topics_list = DatabaseManager.getInstance().select(Topic.class, null,
					"user_id=" + uid + " AND " + "parent_topic_id=0", null, null, null,
					"time desc", null);
				if (topics_list != null && !topics_list.isEmpty() && topics_list.size() > 0) {
					mTopicAllList.addAll(topics_list);
				}
			}
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			if (!isLoadMore) {
				mListView.removeFooterView(mFooterView);
			}
			isLoading = false;
			UpdateTopicList();
			mAdapter.notifyDataSetChanged();
			isDataChange = false;
		}
	}

	/**
	 * For each offline topic with an origin image, builds its image list from the origin image
	 * plus every OfflineTopic row whose parent_id is its share id. E.g. an origin and 2 rows give
	 * 3 urls and an image count of 3. A topic with no rows is left unchanged. Returns null when
	 * the manager does.
	 */
	private List<Topic> getOfflineFromLocal() {
		List<Topic> list = null;
		list = OfflineTopicManager.getInstance().getOfflineTopics(1, 0L);
		if (list != null) {
			for (Topic bundle : list) {
				if (!TextUtils.isEmpty(bundle.getOriginImageUrl())) {
					List<OfflineTopic> unreportList = DatabaseManager.getInstance().select(OfflineTopic.class,
						"parent_id = " + bundle.getShareId(), null);
					if (unreportList != null) {
						int size = unreportList.size();
						if (size > 0) {
							ImageUrl[] urls = new ImageUrl[size + 1];
							urls[0] = new ImageUrl();
							urls[0].setLcoalUrl(bundle.getOriginImageUrl());
							for (int i = 0; i < size; i++) {
								urls[i + 1] = new ImageUrl();
								urls[i + 1].setLcoalUrl(unreportList.get(i).getImageUrl());
							}
							bundle.setImageUrl(urls);
							bundle.setImageNum(size + 1);
						}
					}
				}
			}
		}

		return list;
	}
}
