/*
 * Builds a new share from what the user enters and stores it through OfflineTopicManager as one or
 * more offline topics. The kind of share comes from the "type" intent extra: 1 shows a map with a
 * photo overlay, 2 shows picked images, 4 carries a recorded sound, 5 carries a video, and 3 is
 * the default. onCreate reads the extras first, then binds views and sets up the UI for that type,
 * the share-range grid and the smiley pages. Pressing Done runs createShares, which builds one
 * topic per image through createShare and then finishes the activity. Fields such as mSzImagePath,
 * locationData, type_range, mCrowdType and isExpression are shared by the click handlers, the
 * activity results and the topic builder.
 */
package com.taobao.hupan.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilia.android.activity.BaseActivity;
import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.image.ImageUtil;
import com.obrilia.android.image.ImageViewEx;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.google.gson.Gson;
import com.taobao.hupan.R;
import com.taobao.hupan.adapter.GridItemAdapter;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.map.google.TelephonyLocation;
import com.taobao.hupan.model.CheckInLocation;
import com.taobao.hupan.model.Crowd;
import com.taobao.hupan.model.FriendForTopic;
import com.taobao.hupan.model.LocationForTopic;
import com.taobao.hupan.model.OfflineTopic;
import com.taobao.hupan.model.TopicData;
import com.taobao.hupan.model.User;
import com.taobao.hupan.touchimage.ImageDetailActivity;
import com.taobao.hupan.view.PageControlView;
import com.taobao.hupan.view.ViewScroller;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CheckinAreaRequest;
import unnamed.AppendTextTouchListener;
import unnamed.DataDirectory;
import unnamed.FileUtils;
import unnamed.IntentActions;
import unnamed.JsonUtils;
import unnamed.LogUtils;
import unnamed.NetworkUtil;
import unnamed.NoOpDialogListener;
import unnamed.DiscardShareListener;
import unnamed.ShowSmileyRunnable;
import unnamed.ShareRangeItemClickListener;
import unnamed.PhotoItemView;
import unnamed.ImagePickerHelper;
import unnamed.OfflineTopicManager;
import unnamed.RequestParams;
import unnamed.ShowGridViewTask;
import unnamed.ShareLocationListener;
import unnamed.SpannableTextUtils;
import unnamed.TopicUtils;

/**
 * Activity which handles the create shares function.
 */
public class ShareActivity extends MapActivity implements TextWatcher,
		View.OnClickListener {

	public final static String TAG = "ShareActivity";
	/**
	 * The FROM_* values are request codes for startActivityForResult; onActivityResult handles
	 * only FROM_CHECK_FRIENDS and FROM_LOCATION, so results for FROM_SHOW_PHOTO and
	 * FROM_RECORDPLAY reach no case.
	 */
	public final static int FROM_SHOW_PHOTO = 2;
	public final static int FROM_CHECK_FRIENDS = 3;
	public final static int FROM_LOCATION = 4;
	public static final int FROM_RECORDPLAY = 5;
	public final static int TYPE_TO_FIMALY = 3;
	public final static int TYPE_TO_LOVER = 4;
	public Context mContext;
	/**
	 * Parent topic id taken from the "topic_id" extra, or from "offline_id" when that is 0; a
	 * non-zero value is written to both the topic data and the OfflineTopic.
	 */
	private long mTopicId;
	public EditText mEditText;
	/**
	 * Image paths for the share: the "image_paths" extra for type 2, or a single picked image
	 * after request 20 or 21. createShare reads entry count, so each index becomes one topic.
	 */
	public String[] mSzImagePath;
	private MapView mMapView;
	private MapController mMapController;
	private PhotoItemView mMapphotoView;
	private ImageViewEx mMainImage;
	public InputMethodManager mImm;
	public boolean BCheckInAreaJSONStart = false;
	protected RelativeLayout backgroundlayout;
	/**
	 * Set to true at the end of onDestroy and reported by isActivityDestroyed.
	 */
	private boolean bFinished;
	protected ImageViewEx mAvatar;
	protected ImageButton mBtnCancel;
	public TextView mBtnDone;
	private LinearLayout shareLayout;
	public RelativeLayout locationLayout;
	public LinearLayout gridViewLayout;
	public PageControlView smilyControl;
	public ViewScroller smilyScroller;
	public ImageView mCheckinorCameraBtn;
	public ImageView mExpressionBtn;
	public TextView whereIam;
	protected String location;
	public ProgressBar mProgressBar;
	private Handler handler = new Handler();

	public TextView shareRangeText;
	public RelativeLayout shareRangeView;
	public GridItemAdapter adapter;
	private GridView gridview;
	private User mUserInfo;

	private static final int DELAYTIME = 150;

	private TelephonyLocation myLocation;

	protected int mWhareIamClickedCount;
	/**
	 * Place name shown in whereIam when the location panel opens, and passed as "location_name" to
	 * the no-map check-in screen when it is not empty.
	 */
	public String currentLocation;
	/**
	 * Anchor point for the map photo overlay; checkPublishType must set it before createImageThumb
	 * builds the overlay's layout params.
	 */
	private GeoPoint mGeoPoint;
	/**
	 * Recipients parsed by initShareObj; createShare attaches them only when type_range is 1.
	 */
	private ArrayList<FriendForTopic> friendForTopics;
	/**
	 * Share range: 0 means everyone (the initial value and the result of an empty friend list), 1
	 * means specified friends (set by initShareObj), and 2 maps to private level 2 in createShare.
	 */
	public int type_range;
	public int pre_type_range;
	/**
	 * Crowd type from the "crowd_type" extra. 0 shows the range selector; 1 or 2 send the share to
	 * the matching stored Crowd with private level 0.
	 */
	private int mCrowdType;
	/**
	 * Location string in the form "a#b"; requestServer sends the part before '#' as "longitude"
	 * and the part after it as "latitude".
	 */
	public String mLocationForCheckin;
	/**
	 * Check-in location whose coordinates, reference and address go into the first topic's
	 * location when they are non-zero and whereIam shows text.
	 */
	public CheckInLocation locationData = null;
	/**
	 * Set when the location panel opens with no place name and no location string yet, and cleared
	 * when the panel is hidden.
	 */
	public boolean isLocationForCheckinVisible = false;

	private LocationListener mLocationListener = null;
	/**
	 * Share kind read from the "type" extra (default 3); it selects the UI in checkPublishType and
	 * the media fields in createShare.
	 */
	protected int publishType;
	public String mSoundUrl;
	public String mVideoPath;
	private ImageViewEx mVideoImage;
	private ImageView mVideoPlayImage;
	private ImageView mRecordIcon;
	private int mSoundLength;
	private int mVideoLength;
	private TextView mRecordTime;
	private RelativeLayout mRecordLayout;
	/**
	 * Cleared before the image picker or the video player opens, and set again in onResume, so
	 * onStop skips BaseActivity.baseOnStop while one of those screens is in front.
	 */
	private boolean isStartLock = true;
	protected String mShareFrom;
	protected String mFriendString;
	private RelativeLayout mVideoSizeLayout;
	private TextView mVideoSizeText;

	public String mVideoThumbnailPath;
	private LinearLayout mMultiLayout;
	private RelativeLayout mRltSharePublishImage;
	private TextView mTxtSharePublishPhotoNum;

	/**
	 * True while the smiley panel, not the soft keyboard, is the chosen input. showSmilyVisible
	 * flips it; clicks on the text, the background or the range selector reset it, and so does
	 * onPause.
	 */
	private boolean isExpression;

	/**
	 * Opens the map check-in screen for type 1 and the map-less one for every other type. Both
	 * receive the current location string, or "" when it is null, and report back under
	 * FROM_LOCATION.
	 */
	private void CheckMapFunction() {
		if (publishType == 1) {
			Intent intent = new Intent(mContext, CheckinBemapActivity.class);
			intent.putExtra("mLocation", mLocationForCheckin == null ? ""
					: mLocationForCheckin);
			startActivityForResult(intent, FROM_LOCATION);
		} else {
			Intent intent = new Intent(mContext, CheckinNomapActivity.class);
			intent.putExtra("mLocation", mLocationForCheckin == null ? ""
					: mLocationForCheckin);
			if (!TextUtils.isEmpty(currentLocation)) {
				intent.putExtra("location_name", currentLocation);
			}
			startActivityForResult(intent, FROM_LOCATION);
		}
	}

	/**
	 * Builds a spannable for the smiley resource, sized to the smily column width, and inserts it
	 * at the cursor of the edit text; a null spannable leaves the text unchanged.
	 */
	public final void appendTextToInputText(int smilyRes) {
		SpannableStringBuilder ssb = SpannableTextUtils.getSmileySpannable(this,
				smilyRes,
				this.getResources().getDimensionPixelSize(
						R.dimen.smily_column_width));
		if (ssb != null) {
			Editable editable = mEditText.getText();
			int selectionStart = mEditText.getSelectionStart();
			editable.insert(selectionStart, ssb);
		}
	}

	/**
	 * Converts the video file's byte length to megabytes with two decimals. For example, 5,242,880
	 * bytes gives "5.00M". Anything up to 0.01 MB (about 10,486 bytes), including a missing file
	 * of length 0, gives "0.01M", so the result is never null.
	 */
	private String calcVideoSize() {
		File file = new File(mVideoPath);
		final double size = (int) file.length();
		final double mb = size * 1.0 / 1024 / 1024;

		if (mb > 0.01) {
			return String.format("%.2fM", mb);
		}
		return String.format("0.01M");
	}

	/**
	 * Shows the input panel that matches publishType and loads that type's data from the launching
	 * intent; types not listed here (such as 3) show no media panel.
	 */
	private void checkPublishType() {
		// 图片分享
		if (publishType == 2) {

			mMultiLayout.setVisibility(View.VISIBLE);
			handlerCameraImage(getIntent());

		} else if (publishType == 1) {

			mCheckinorCameraBtn.setImageDrawable(getResources().getDrawable(
					R.drawable.share_publish_camera));
			mMultiLayout.setVisibility(View.VISIBLE);
			locationLayout.setVisibility(View.VISIBLE);
			mMapView = (MapView) findViewById(R.id.share_publish_mapShow);
			mMapView.setVisibility(View.VISIBLE);// 显示地图图层

			mMapController = mMapView.getController(); // 得到mMapView的控制权,可以用它控制和驱动平
			locationData = new CheckInLocation();
			locationData
					.setAddress(getIntent().getStringExtra("address"));
			locationData.setLatitudeE6(getIntent().getIntExtra(
					"latitude", 0));
			locationData.setLongitudeE6(getIntent().getIntExtra(
					"longitude", 0));
			mMapController.setZoom(16); // 设置地图zoom级别
			locationData.setReference(getIntent().getStringExtra(
					"reference"));
			// Addresses longer than 9 characters are cut to their first 8 plus "..": a
			// 12-character address shows as 8 characters and "..", while a 9-character one is
			// shown in full.
			if (locationData.getAddress().length() > 9) {
				whereIam.setText(locationData.getAddress().substring(0, 8)
						+ "..");
			} else {
				whereIam.setText(locationData.getAddress());
			}

			GeoPoint point = new GeoPoint(locationData.getLatitudeE6(),
					locationData.getLongitudeE6());

			mMapController.animateTo(point); // 将地图移动到point

			mGeoPoint = new GeoPoint(locationData.getLatitudeE6(),
					locationData.getLongitudeE6());
			// Places an overlay with no image at the check-in point; handlerCameraImage replaces
			// it once a photo is picked.
			createImageThumb(null);

		} else if (publishType == 4) {
			mSoundUrl = getIntent().getStringExtra("soundUrl");
			mSoundLength = getIntent().getIntExtra("soundLength",
					0);
			mEditText.setText("");
			mMultiLayout.setVisibility(View.VISIBLE);
			mRecordLayout.setVisibility(View.VISIBLE);
			mRecordTime
					.setText(TopicUtils.formatVoiceLength(mSoundLength));

		} else if (publishType == 5) {
			mVideoPath = getIntent().getStringExtra("image_path");
			mVideoLength = getIntent().getIntExtra("videoLength",
					0);
			// The frame is written to a new .jpg that becomes the topic's video thumbnail. The
			// bitmap is recycled after writing, because the preview reloads the image from that
			// file.
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mVideoPath,
					MediaStore.Video.Thumbnails.MINI_KIND);
			mVideoThumbnailPath = DataDirectory.createFilePath(".jpg");
			ImageUtil.writeBitmap(mVideoThumbnailPath, bitmap);
			mMultiLayout.setVisibility(View.VISIBLE);
			mVideoImage.setVisibility(View.VISIBLE);
			mVideoPlayImage.setVisibility(View.VISIBLE);
			mVideoSizeLayout.setVisibility(View.VISIBLE);

			String size = calcVideoSize();
			if (size != null) {
				mVideoSizeText.setText(getResources().getString(
						R.string.video_file_size)
						+ size);
			}
			if (bitmap != null) {
				bitmap.recycle();
			}
			mVideoImage.loadImage(mVideoThumbnailPath);
		}
	}

	/**
	 * Replaces any previous map overlay, recycling its image first, with a new PhotoItemView for
	 * the given path, pinned at mGeoPoint with wrap-content size.
	 */
	private void createImageThumb(String szImagePath) {
		if (mMapphotoView != null) {
			mMapphotoView.recycleImage();
			mMapView.removeView(mMapphotoView);
		}

		mMapphotoView = new PhotoItemView(this, mMapView.getContext(),
				szImagePath);
		MapView.LayoutParams lp = new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, mGeoPoint,
				17);
		lp.mode = 0;
		mMapphotoView.setVisibility(View.VISIBLE);
		mMapView.addView(mMapphotoView, lp);
	}

	/**
	 * Builds the topic for image index count. Private level is 2 for type_range 2, 3 for
	 * type_range 0 and 0 otherwise; crowd types 1 and 2 force 0 and add that crowd's id. The data
	 * is serialised with Gson and wrapped as {"data":...}.
	 */
	private OfflineTopic createShare(int count, String strContext, long localTime) {
		int level = 0;
		if (type_range == 2) {
			level = 2;
		} else if (type_range == 0) {
			level = 3;
		}

		if (1 == mCrowdType || 2 == mCrowdType) {
			level = 0;
		}

		TopicData data = new TopicData();
		data.setPrivate_level(level);

		if (1 == mCrowdType) {
			Crowd intimateCrowd = DatabaseManager.getInstance()
					.selectSingle(Crowd.class, null, "crowd_type= 1", null,
							null, null, null, null);
			data.setCrowd_ids(new long[] { intimateCrowd.getCrowdId() });
		} else if (2 == mCrowdType) {
			Crowd privacyCrowd = DatabaseManager.getInstance()
					.selectSingle(Crowd.class, null, "crowd_type= 2", null,
							null, null, null, null);
			data.setCrowd_ids(new long[] { privacyCrowd.getCrowdId() });
		}

		// Offsets the creation time by count seconds so that topics from one batch keep their
		// order: count 2 with localTime 1,000,000 gives "1002000".
		data.setCreate_time(String.valueOf(count * 1000 + localTime));

		data.setEvent_type(publishType);

		// Only the first topic (count 0) carries the location and the text. E6 integers are
		// divided by 1e6, so 30,250,000 becomes 30.25.
		if (locationData != null && locationData.getLongitudeE6() != 0
				&& locationData.getLatitudeE6() != 0 && count == 0
				&& !TextUtils.isEmpty(whereIam.getText())) {
			LocationForTopic location = new LocationForTopic();
			location.setLatitude(locationData.getLatitudeE6() / 1e6);
			location.setLongitude(locationData.getLongitudeE6() / 1e6);
			location.setReference(locationData.getReference());
			location.setLocation_desc(locationData.getAddress());
			data.setLocation(location);
		}
		if (!TextUtils.isEmpty(strContext) && count == 0) {
			data.setContext(strContext);
		}

		// 添加chid topic的topic_id
		if(mTopicId != 0) {
			data.setParent_topic_id(mTopicId);
		}
		if (type_range == 1) {
			data.setFriend_list(friendForTopics);
		}
		String strData = new Gson().toJson(data).toString();
		StringBuilder sbData = new StringBuilder();
		sbData.append("{\"data\":").append(strData).append("}");

		OfflineTopic topic = new OfflineTopic();
		topic.setData(sbData.toString());
		if (mTopicId != 0) {
			topic.setParentTopicId(mTopicId);
		}
		// The "all" flag is set only when sharing to everyone with no crowd.
		if (type_range == 0 && mCrowdType == 0) {
			topic.setAll(true);
		}
		// Type 1 and type 2 topics take the image at their own index when it is non-empty; type 1
		// topics are also marked with the map URL "offline".
		if ((publishType == 2 || publishType == 1)
				&& mSzImagePath != null
				&& !TextUtils.isEmpty(mSzImagePath[count])) {
			topic.setImageUrl(mSzImagePath[count]);
		}
		if (publishType == 1) {
			topic.setMapUrl("offline");
		}
		// 发布声音时有声音就发
		if (TextUtils.isEmpty(mSoundUrl) == false
				&& publishType == 4 && mSoundLength != 0) {
			topic.setSoundUrl(mSoundUrl);
			topic.setSoundName(FileUtils.getFileName(mSoundUrl));
			topic.setSoundLength(mSoundLength);
		}

		if (TextUtils.isEmpty(mVideoPath) == false
				&& publishType == 5 && mVideoLength != 0) {
			topic.setVideoThumb(mVideoThumbnailPath);
			topic.setVideoPath(mVideoPath);
			topic.setVideoLength(mVideoLength);

			// Preferences are per user ("user_" plus the user id). The video is copied to the
			// gallery unless the intent sets "video_not_save" or the "notify_video_save"
			// preference, which defaults to true, is false.
			SharedPreferences sharedPreferences = getSharedPreferences("user_"
					+ mUserInfo.getUserId(), Context.MODE_PRIVATE);
			if (!getIntent().getBooleanExtra("video_not_save", false)
					&& sharedPreferences.getBoolean("notify_video_save", true)) {
				insertVideo();
			}
		}
		topic.setCrowdType(mCrowdType);
		return topic;
	}

	/**
	 * Validates the input and saves the topics, then shows the album toast and finishes. Text is
	 * trimmed and escaped with TopicUtils.escapeJson before it is stored.
	 */
	private void createShares() {
		String strContext = TopicUtils.escapeJson(mEditText.getText()
				.toString().trim());

		// A hidden location panel clears the label, so createShare attaches no location and the
		// blank check below treats the location as empty.
		if (locationLayout.getVisibility() != View.VISIBLE) {
			whereIam.setText("");
		}

		// The blank check applies only to type 3, which needs either text or a location. Type 4
		// with no sound URL or a zero length falls through both branches and does nothing.
		if ("".equals(strContext) && publishType == 3
				&& "".equals(whereIam.getText().toString())) {
			Toast.makeText(ShareActivity.this,
					getString(R.string.publish_not_blank), Toast.LENGTH_SHORT)
					.show();
		} else if (!(publishType == 4 && (TextUtils
                .isEmpty(mSoundUrl) || mSoundLength == 0))) {
			mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			// 多个图片分享
			if (mSzImagePath != null && mSzImagePath.length > 1) {
				ArrayList<OfflineTopic> list = new ArrayList<OfflineTopic>();
				if (mSzImagePath != null && mSzImagePath.length > 0) {
					for (int i = 0, count = mSzImagePath.length; i < count; i++) {
						list.add(createShare(i, strContext,
								System.currentTimeMillis()));
					}
				}
				OfflineTopicManager.getInstance().saveOfflineTopics(list,
						mTopicId);
			} else {
				OfflineTopic topic = createShare(0, strContext,
						System.currentTimeMillis());
				OfflineTopicManager.getInstance().saveOfflineTopic(topic);
			}
			this.share_toast(true);
			finish();
		}
	}

	/**
	 * Must run before initView, because checkPublishType reads publishType and initGridView reads
	 * mCrowdType.
	 */
	private void getIntents() {
		publishType = getIntent().getIntExtra("type",
				3);
		mShareFrom = getIntent().getStringExtra("share_from");
		mTopicId = getIntent().getLongExtra("topic_id", 0);
		if(mTopicId == 0) {
			mTopicId = getIntent().getLongExtra("offline_id", 0);
		}
		mCrowdType = getIntent().getIntExtra("crowd_type", 0);
	}

	/**
	 * A non-null intent replaces mSzImagePath with its "image_paths" extra, while a null intent
	 * keeps paths set by onActivityResult. Only the first path is previewed. For type 2, a count
	 * badge appears when there is more than one image, with smaller text and no padding once the
	 * count reaches 10.
	 */
	private void handlerCameraImage(Intent intent) {
		if (intent != null) {
			mSzImagePath = intent
					.getStringArrayExtra("image_paths");
		}
		if (mSzImagePath != null && mSzImagePath.length > 0) {
			String image_Path = mSzImagePath[0];
			if (!TextUtils.isEmpty(image_Path)) {
				if (publishType == 2) {
					if (mSzImagePath.length >= 1) {
						mMultiLayout.setVisibility(View.VISIBLE);
						mRltSharePublishImage.setVisibility(View.VISIBLE);
						if (mSzImagePath.length > 1) {
							mTxtSharePublishPhotoNum.setVisibility(View.VISIBLE);
							mTxtSharePublishPhotoNum.setText(String
									.valueOf(mSzImagePath.length));
							if (mSzImagePath.length >= 10) {
								mTxtSharePublishPhotoNum.setPadding(0, 0, 0, 0);
								mTxtSharePublishPhotoNum.setTextSize(12);
							} else {
								mTxtSharePublishPhotoNum.setPadding(0, 0, 5, 0);
								mTxtSharePublishPhotoNum.setTextSize(14);
							}
						} else {
							mTxtSharePublishPhotoNum.setVisibility(View.GONE);
						}
					} else {
						mMultiLayout.setVisibility(View.GONE);
						mRltSharePublishImage.setVisibility(View.GONE);
					}
					mMainImage.setVisibility(View.VISIBLE);
					mMainImage.loadImage(image_Path);
				} else if (publishType == 1) {
					createImageThumb(image_Path);
					mMapView.invalidate();
				}
			}
		}
	}

	/**
	 * Fills smilyScroller with pages of 18 smileys in 3 rows of 6, with a divider after the first
	 * and second rows of a page. For 20 smileys, the first page is added at i = 17 and holds rows
	 * 0–5, 6–11 and 12–17; the second page is added at i = 19 and holds the row 18–19.
	 */
	private void initExpresion() {

		String[] smileyDesArray = getResources().getStringArray(
				R.array.smileTextArray);
		String[] smileyNames = SpannableTextUtils.getSmileyNames(this);

		int[] smileyRes = SpannableTextUtils.getSmileyImages();
		if (smileyRes != null && smileyDesArray != null && smileyNames != null) {

			int size = smileyNames.length;

			LinearLayout linearGroup = null;
			LinearLayout linearPager = null;
			View viewDivideHorizontal = null;

			LinearLayout.LayoutParams child = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			LinearLayout.LayoutParams divideHorizontal = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 1, 0);
			LinearLayout.LayoutParams divideVertical = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 0, 1);
			LinearLayout.LayoutParams parent = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);

			for (int i = 0; i < size; ++i) {

				if (i % 18 == 0) {
					linearPager = new LinearLayout(this);
					linearPager.setOrientation(LinearLayout.VERTICAL);
					linearPager.setWeightSum(3);
				}
				if ((i + 1) == size || ((i + 1) % 18) == 0) {
					smilyScroller.addView(linearPager, parent);
				}

				if (i % 6 == 0) {
					linearGroup = new LinearLayout(this);
					linearGroup.setOrientation(LinearLayout.HORIZONTAL);
					linearGroup.setWeightSum(6);
					viewDivideHorizontal = new View(this);
					viewDivideHorizontal.setBackgroundResource(R.drawable.line);
				}
				// 一组emotion的添加
				if ((i + 1) % 6 == 0 || ((i + 1) == size)) {

					linearPager.addView(linearGroup, divideVertical);

				}
				if (((i + 1) % 6 == 0) && ((i + 1) % 18) != 0 && (i + 1) != size) {

					linearPager.addView(viewDivideHorizontal, divideHorizontal);

				}

				// The item's id is its smiley index, and AppendTextTouchListener receives the view
				// on touch.
				LinearLayout view = (LinearLayout) View.inflate(this, R.layout.smily_item, null);
				view.setId(i);
				ImageView imageView = (ImageView) view
						.findViewById(R.id.comment_expression_image);
				imageView.setImageResource(smileyRes[i]);
				TextView textView = (TextView) view
						.findViewById(R.id.comment_expression_text);
				textView.setText(smileyDesArray[i]);
				view.setOnTouchListener(new AppendTextTouchListener(this));
				linearGroup.addView(view, child);

			}
		}
	}

	/**
	 * Only shares with crowd type 0 show the range selector, which starts at "share to all" and is
	 * backed by a GridItemAdapter whose clicks go to ShareRangeItemClickListener.
	 */
	private void initGridView() {
		if (mCrowdType == 0) {

			shareRangeView.setVisibility(View.VISIBLE);
			shareRangeText.setText(getString(R.string.share_to_all_text));
			adapter = new GridItemAdapter(this);
			gridview.setAdapter(adapter);
			gridview.setOnItemClickListener(new ShareRangeItemClickListener(this));
		} else {
			shareRangeView.setVisibility(View.GONE);
			gridViewLayout.setVisibility(View.GONE);

		}
	}

	/**
	 * Parses the "friend_list" array returned by the friend picker. Entries of type 0 keep a
	 * user_id; other entries keep a name and a phone number. The range switches to 1 even when the
	 * string is null, empty or fails to parse, and in that case friendForTopics keeps its previous
	 * value.
	 */
	private void initShareObj(String responseJSON) {
		if (responseJSON != null && !"".equals(responseJSON)) {
			try {
				JSONObject reviewContentJson = new JSONObject(
						responseJSON.toString());

				JSONArray arrayFriend = JsonUtils.getArrayFromObject(
						reviewContentJson, "friend_list");
				if (arrayFriend != null) {
					int friendCount = arrayFriend.length();
					friendForTopics = new ArrayList<FriendForTopic>();
					for (int i = 0; i < friendCount; i++) {
						FriendForTopic friendForTopic = new FriendForTopic();
						JSONObject friend = arrayFriend.optJSONObject(i);
						int type = JsonUtils.getIntFromObject(friend, "type");
						friendForTopic.setType(type);
						if (type == 0) {
							friendForTopic.setUser_id(JsonUtils
									.getLongFromObject(friend, "user_id"));
						} else {
							friendForTopic.setName(JsonUtils.getStringFromObject(
									friend, "name"));
							friendForTopic.setPhone_num(JsonUtils
									.getStringFromObject(friend, "phone_num"));
						}
						friendForTopics
								.add(friendForTopic);
					}
				}
			} catch (JSONException e) {
			}
		}
		type_range = 1;
		shareRangeText.setText(getString(R.string.share_to_specify_text));
		adapter.setType_range(type_range);
		adapter.notifyDataSetChanged();
		
	}

	/**
	 * Binds the views and then builds the type-specific UI. mUserInfo must already be set because
	 * the avatar loads from it, and the views must exist before checkPublishType runs.
	 */
	private void initView() {
		mBtnDone = (TextView) findViewById(R.id.share_publish_save);
		mBtnCancel = (ImageButton) findViewById(R.id.share_publish_back);
		mEditText = (EditText) findViewById(R.id.create_text);
		mAvatar = (ImageViewEx) findViewById(R.id.share_publish_avatar);
		mExpressionBtn = (ImageViewEx) findViewById(R.id.share_publish_expression_keyboard);
		mCheckinorCameraBtn = (ImageView) findViewById(R.id.share_publish_camera_checkin);
		mMultiLayout = (LinearLayout) findViewById(R.id.share_publish_multi_layout);
		mMainImage = (ImageViewEx) findViewById(R.id.share_publish_image);

		mVideoSizeLayout = (RelativeLayout) findViewById(R.id.video_size_rlt);
		mVideoSizeText = (TextView) findViewById(R.id.video_size_txt);

		mVideoImage = (ImageViewEx) findViewById(R.id.share_publish_video);
		mVideoPlayImage = (ImageViewEx) findViewById(R.id.share_publish_video_play);
		mRecordLayout = (RelativeLayout) findViewById(R.id.share_publish_record_layout);
		mRecordIcon = (ImageViewEx) findViewById(R.id.share_publish_record_icon);
		mRecordTime = (TextView) findViewById(R.id.share_publish_record_time);
		shareLayout = (LinearLayout) findViewById(R.id.share_layout);
		smilyControl = (PageControlView) findViewById(R.id.scrollerControl);
		smilyScroller = (ViewScroller) findViewById(R.id.smily_scroller);
		locationLayout = (RelativeLayout) findViewById(R.id.location_layout);
		whereIam = (TextView) findViewById(R.id.where_i_am);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);

		shareRangeText = (TextView) findViewById(R.id.share_range_text);
		shareRangeView = (RelativeLayout) findViewById(R.id.share_publish_range);
		gridViewLayout = (LinearLayout) findViewById(R.id.gridview_layout);
		gridview = (GridView) findViewById(R.id.gridview);

		mRltSharePublishImage = (RelativeLayout) findViewById(R.id.share_publish_image_rlt);
		mTxtSharePublishPhotoNum = (TextView) findViewById(R.id.share_publish_photo_num);
		mAvatar.loadImage(mUserInfo.getAvatar());

		checkPublishType();

		initGridView();

		initExpresion();

	}

	/**
	 * Only when external storage is mounted: copies the video into DCIM/Camera under the same file
	 * name, inserts a MediaStore video row with a "video/<extension>" mime type, and broadcasts a
	 * media-scan request for the new URI. Any error is printed and the share continues.
	 */
	private void insertVideo() {
		// 判断是否存在sd卡
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 构造保存视频的文件名
			String dir = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/DCIM/Camera/";
			File file = new File(mVideoPath);
			File newFile = new File(dir + FileUtils.getFileName(mVideoPath));
			// 开始实际拷贝文件
			try {
				FileUtils.copyFile(file, newFile);
				// 保存视频到Video数据库
				ContentValues values = new ContentValues(2);
				values.put("mime_type", "video/"
						+ FileUtils.getFileExtension(newFile.getAbsolutePath()));
				values.put("_data", newFile.getAbsolutePath());
				Uri uri = getContentResolver().insert(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
				// 发一个广播，让相册刷新
				Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						uri);
				sendBroadcast(i);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing for an empty string. Otherwise it splits the "#"-separated pair into request
	 * params, with dont_skewing set to true, replaces locationData with new coordinates, and
	 * starts a CheckinAreaRequest with these params.
	 */
	public final void requestServer(String locationForCheckin) {
		RequestParams params;
		if (!TextUtils.isEmpty(locationForCheckin)) {
			params = new RequestParams();
			params.put("longitude",
					locationForCheckin.split("#")[0]);
			params.put("latitude",
					locationForCheckin.split("#")[1]);
			params.put("dont_skewing", true);
			locationData = new CheckInLocation();
			int latitudeE6 = (int) (Double.valueOf(locationForCheckin
					.split("#")[0]) * 1e6);
			int longitudeE6 = (int) (Double.valueOf(locationForCheckin
					.split("#")[1]) * 1e6);

			locationData.setLatitudeE6(longitudeE6);
			locationData.setLongitudeE6(latitudeE6);
			new CheckinAreaRequest(this, mContext).execute(params);

		}
	}

	/**
	 * The location listener is only created here. onResume registers it and onPause removes it.
	 */
	private void setupListeners() {
		mBtnDone.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mEditText.addTextChangedListener(this);
		mEditText.setOnClickListener(this);
		mExpressionBtn.setOnClickListener(this);
		mCheckinorCameraBtn.setOnClickListener(this);
		mMainImage.setOnClickListener(this);
		mVideoPlayImage.setOnClickListener(this);
		mRecordIcon.setOnClickListener(this);
		locationLayout.setOnClickListener(this);

		shareRangeView.setOnClickListener(this);
		shareLayout.setOnClickListener(this);

		mLocationListener = new ShareLocationListener(this);
	}

	/**
	 * The toast appears only when the "share_from" extra is "Album"; other callers get no message.
	 */
	public final void share_toast(boolean result) {
		if ("Album".equals(mShareFrom)) {
			Toast.makeText(this, getString(result ? R.string.share_success : R.string.share_cancel),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Toggles between the smiley panel and the soft keyboard.
	 */
	private void showSmilyVisible() {
		gridViewLayout.setVisibility(View.GONE);
		shareRangeView
				.setBackgroundResource(R.drawable.share_publish_select_down_bg);
		// The button icon and the keyboard change before the flag flips, so a false isExpression
		// here means the smiley panel is about to open.
		if (!isExpression) {
			mExpressionBtn
					.setBackgroundResource(R.drawable.share_publish_keyboard);
			mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

		} else {
			mExpressionBtn
					.setBackgroundResource(R.drawable.btn_record_expression_style);
			mImm.showSoftInput(mEditText, 0);

		}
		isExpression = !isExpression;
		smilyControl.bindScrollViewGroup(smilyScroller);
		// A visible panel is hidden at once, while showing it is posted through ShowSmileyRunnable
		// to run DELAYTIME (150 ms) later.
		if (smilyControl.getVisibility() == View.VISIBLE
				&& smilyScroller.getVisibility() == View.VISIBLE) {
			smilyControl.setVisibility(View.GONE);
			smilyScroller.setVisibility(View.GONE);
		} else {
			handler.postDelayed(new ShowSmileyRunnable(this), DELAYTIME);
		}
	}

	/**
	 * Applies a fixed linear mix of latitude and longitude to each coordinate and writes both
	 * results back into the given Location, changing it in place.
	 */
	public final void translateLocationB2G(Location location) {
		double gg_lat = location.getLatitude() * 0.999995284 + 0.0000032485
				* location.getLongitude() - 0.0061943296;
		double gg_lon = 0.9999993874 * location.getLongitude() + 0.000002034
				* location.getLatitude() - 0.0064951997;
		location.setLatitude(gg_lat);
		location.setLongitude(gg_lon);
	}

	/**
	 * Shows the length warning once the text reaches 1000 characters; the text itself is not
	 * trimmed.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (s != null) {
			String text = s.toString();
			if (text.length() >= 1000) {
				Toast.makeText(this,
						getString(R.string.reply_limit), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public boolean isActivityDestroyed() {
		return bFinished;
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// When neither the smiley panel nor the range grid is showing, the keyboard is toggled
		// back on, and this happens before the cancel check so it also runs for cancelled results.
		if (!isExpression && gridViewLayout.getVisibility() == View.GONE) {
			mImm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		super.onActivityResult(requestCode, resultCode, intent);

		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case 20:
			// Request 20 takes the path held by ImagePickerHelper, compresses and rotates that
			// file according to its orientation, and refreshes the preview.
			mSzImagePath = new String[1];
			mSzImagePath[0] = ImagePickerHelper.getInstance().getSelectedPath();
			if (!TextUtils.isEmpty(mSzImagePath[0])) {
				int mOrientation = ImageUtil.getOrientation(mSzImagePath[0],
						null, null);
				ImageUtil.compressFileAndRotateToBitmapThumb(mSzImagePath[0],
						mOrientation);
				handlerCameraImage(null);
			}
			break;
		case 21:
			// Request 21 reads a content Uri from the result, writes a thumbnail (limits 780 by
			// 780, rotated by orientation) to a new .jpg path, and shows an error toast if no
			// bitmap is returned.
			Uri imageUri = intent.getData();
			int mOrientation = ImageUtil.getOrientation(null, this, imageUri);
			mSzImagePath = new String[1];
			mSzImagePath[0] = DataDirectory
					.createFilePath(".jpg");
			if (!TextUtils.isEmpty(mSzImagePath[0])) {
				Bitmap imageThumbnailBitmap = ImageUtil.getImageThumbnail(
						this,
						imageUri,
						780,
						780,
						mSzImagePath[0],
						mOrientation
						);
				if (null == imageThumbnailBitmap) {
					Toast.makeText(this,
							getString(R.string.error_image_path),
							Toast.LENGTH_SHORT).show();
				} else {
					imageThumbnailBitmap.recycle();
					handlerCameraImage(null);
				}
			}
			break;
		case FROM_CHECK_FRIENDS:
			if (intent != null) {
				mFriendString = intent.getStringExtra("friends");
				// A friend string containing "[]" is treated as an empty selection and resets the
				// range to everyone; anything else goes to initShareObj.
				if (mFriendString.contains("[]")) {
					type_range = 0;
					shareRangeText
							.setText(getString(R.string.share_to_all_text));
					adapter.setType_range(type_range);
					adapter.notifyDataSetChanged();
				} else {
					initShareObj(mFriendString);
				}
			}

			break;
		case FROM_LOCATION:

			// Shows the returned address, shortened as in checkPublishType, and copies the
			// address, E6 coordinates and reference into locationData, creating it if needed. An
			// empty address leaves everything unchanged.
			location = intent.getStringExtra("address");
			if (!TextUtils.isEmpty(location)) {
				if (location.length() > 9) {
					whereIam.setText(location.substring(0, 8) + "..");
				} else {
					whereIam.setText(location);
				}
				if (locationData == null) {
					locationData = new CheckInLocation();

				}
				locationData.setAddress(intent
						.getStringExtra("address"));
				locationData.setLatitudeE6(intent.getIntExtra(
						"latitude", 0));
				locationData.setLongitudeE6(intent.getIntExtra(
						"longitude", 0));
				locationData.setReference(intent
						.getStringExtra("reference"));
				mProgressBar.setVisibility(View.GONE);

			}

			break;

		}
	}

	@Override
	public void onBackPressed() {
		quit();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.share_layout:

			isExpression = false;
			gridViewLayout.setVisibility(View.GONE);
			shareRangeView
					.setBackgroundResource(R.drawable.share_publish_select_down_bg);

			mExpressionBtn
					.setBackgroundResource(R.drawable.btn_record_expression_style);

			smilyControl.setVisibility(View.GONE);
			if (smilyScroller != null) {
				smilyScroller.setVisibility(View.GONE);
			}

			mImm.showSoftInput(mEditText, 0);

			break;
		case R.id.create_text:
			isExpression = false;
			gridViewLayout.setVisibility(View.GONE);
			shareRangeView
					.setBackgroundResource(R.drawable.share_publish_select_down_bg);

			mExpressionBtn
					.setBackgroundResource(R.drawable.btn_record_expression_style);

			smilyControl.setVisibility(View.GONE);
			if (smilyScroller != null) {
				smilyScroller.setVisibility(View.GONE);
			}
			break;
		case R.id.share_publish_back:
			quit();
			break;
		case R.id.share_publish_save:
			createShares();

			break;
		case R.id.share_publish_expression_keyboard:
			showSmilyVisible();
			break;

		// For type 1 this button opens the image picker. For other types it needs a network
		// connection and toggles the location panel, requesting the area from mLocationForCheckin
		// or marking the panel as waiting when there is no place name yet.
		case R.id.share_publish_camera_checkin: {
			if (publishType == 1) {
				mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				isStartLock = false;
				ImagePickerHelper.getInstance().showPicker(this, getString(R.string.choose_picture_dlg_record));
			}
			else if (!NetworkUtil.isNetworkConnected(mContext)) {
				Toast.makeText(mContext, getString(R.string.network_null), Toast.LENGTH_SHORT).show();
			} else {
				if (locationLayout.getVisibility() == View.GONE) {
					locationLayout.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(currentLocation)) {
						if (currentLocation.length() > 9) {
							whereIam.setText(currentLocation.substring(0, 8)
									+ "..");
						} else {
							whereIam.setText(currentLocation);
						}
					} else {
						mProgressBar.setVisibility(View.VISIBLE);
						if (!TextUtils.isEmpty(mLocationForCheckin)) {
							requestServer(mLocationForCheckin);
						} else {
							isLocationForCheckinVisible = true;
						}
						mCheckinorCameraBtn.setImageDrawable(getResources()
								.getDrawable(R.drawable.share_publish_checkin_clicked));
					}
				} else {
					mCheckinorCameraBtn.setImageDrawable(getResources().getDrawable(
							R.drawable.share_publish_checkin));
					locationLayout.setVisibility(View.GONE);
					isLocationForCheckinVisible = false;
				}
			}
		}
			break;
		case R.id.location_layout:
			// 进行checkin和隐藏
			mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			CheckMapFunction();
			break;
		case R.id.share_publish_image:
			showPhoto();
			break;
		case R.id.share_publish_video_play:

			isStartLock = false;
			TopicUtils.openVideo(mVideoPath, this);

			break;
		case R.id.share_publish_record_icon:
			mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			Intent intent = new Intent(this, RecordPlayActivity.class);

			if (!TextUtils.isEmpty(mSoundUrl) && mSoundLength > 0) {
				intent.putExtra("url", mSoundUrl);
				intent.putExtra("length", mSoundLength);
				startActivityForResult(intent, FROM_RECORDPLAY);
			}
			break;

		case R.id.share_publish_range:
			isExpression = false;
			shareRangeView
					.setBackgroundResource(R.drawable.share_publish_select_up_bg);
			mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			smilyControl.setVisibility(View.GONE);
			smilyScroller.setVisibility(View.GONE);

			// Hides the keyboard and the smiley panel, then shows the range grid through
			// ShowGridViewTask after DELAYTIME.
			handler.postDelayed(new ShowGridViewTask(this), DELAYTIME);

		}
	}

	/**
	 * The order matters: the layout and the map setup come first, then mImm and mUserInfo, then
	 * the extras, and only then initView and setupListeners, which depend on all of them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_publish);

		HupanApplication.getInstance().initMapActivity(this);

		mContext = this;
		mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mUserInfo = HupanApplication.getInstance().getCurrentUser();
		BaseActivity.baseOnCreate(this);
		getIntents();

		initView();
		setupListeners();

	}

	/**
	 * Recycles the overlay image and detaches it from the map before destruction, then marks the
	 * activity as finished.
	 */
	@Override
	protected void onDestroy() {
		if (mMapphotoView != null) {
			mMapphotoView.recycleImage();
			mMapView.removeView(mMapphotoView);
			mMapphotoView = null;
		}

		BaseActivity.baseOnDestroy(this);
		bFinished = true;
		super.onDestroy();
	}

	
	/**
	 * Stops location updates and the map, cancels any TelephonyLocation lookup, and resets the
	 * input to keyboard mode with the smiley panel hidden.
	 */
	@Override
	protected void onPause() {
		HupanApplication.getInstance().mBMapMan.getLocationManager().removeUpdates(
				mLocationListener);
		HupanApplication.getInstance().stopMap();
		super.onPause();
		if (myLocation != null) {
			myLocation.cancel();
		}
		 BaseActivity.baseOnPause(this);
		 isExpression=false;
		 mExpressionBtn
			.setBackgroundResource(R.drawable.btn_record_expression_style);
		 smilyControl.setVisibility(View.GONE);
			smilyScroller.setVisibility(View.GONE);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtils.logError(TAG, new StringBuilder(getClass().getName())
				.append("  onRestart").toString());
		BaseActivity.reloadViewGroupImage((ViewGroup) findViewById(android.R.id.content));
	}

	/**
	 * Mirrors onPause: the map restarts and location updates resume. If the app was marked as in
	 * the background, the mark is cleared and the foreground action is broadcast.
	 */
	@Override
	protected void onResume() {
		isStartLock = true;
		BaseActivity.baseOnResume(this);
		HupanApplication.getInstance().startMap();
		HupanApplication.getInstance().mBMapMan.getLocationManager().requestLocationUpdates(
				mLocationListener);
		super.onResume();
		if (ApplicationHelper.getBackgroundState()) {
			ApplicationHelper.setBackgroundState(false);
			sendBroadcast(new Intent(IntentActions.appForegroundAction));
		}
	}

	/**
	 * View images are always recycled here, and BaseActivity.baseOnStop runs only when isStartLock
	 * is still true.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		BaseActivity
				.recycleImageViewEx((ViewGroup) findViewById(android.R.id.content));
		if (isStartLock) {
			BaseActivity.baseOnStop(this);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Closes at once only for type 3 when both the text and the location label are empty. Any
	 * other state asks for confirmation, with DiscardShareListener on OK.
	 */
	protected void quit() {

		if (TextUtils.isEmpty(mEditText.getText().toString())
				&& publishType == 3
				&& "".equals(whereIam.getText().toString())) {
			mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			finish();
		} else {
			new AlertDialog.Builder(mContext)
					.setTitle(R.string.share_record_quit)
					.setPositiveButton(R.string.ok_btn,
							new DiscardShareListener(this))
					.setNegativeButton(R.string.cancel_btn,
							new NoOpDialogListener(this)).show();
		}

	}

	/**
	 * Opens the image viewer with every selected path, starting at the first one.
	 */
	public void showPhoto() {
		mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		Intent intent = new Intent(ShareActivity.this,ImageDetailActivity.class);
		intent.putExtra("urls",
				mSzImagePath);
		intent.putExtra("position", 0);
		startActivityForResult(intent, FROM_SHOW_PHOTO);
	}

}
