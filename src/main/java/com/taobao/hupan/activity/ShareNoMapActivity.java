/*
 * Composes and queues a new share post (text, check-in location, photos, a voice clip or a video)
 * without showing a map, and the post is queued as an offline topic instead of being sent from
 * here. onCreate reads intent extras into publishType, mTopicId and mCrowdType, builds the views
 * from them, then wires every clickable view to onClick. Results from the picker, friend, location
 * and playback screens return through onActivityResult and update shared fields such as
 * mSzImagePath, locationData and type_range. On save, createShares turns that state into one
 * OfflineTopic per image, or one in total, through createShare and hands them to
 * OfflineTopicManager.
 */
package com.taobao.hupan.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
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
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.image.ImageUtil;
import com.obrilia.android.image.ImageViewEx;
import com.google.gson.Gson;
import com.taobao.hupan.R;
import com.taobao.hupan.adapter.GridItemAdapter;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.map.google.AmendNoMap;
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
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CheckinAreaCallback;
import unnamed.CheckinLocationResult;
import unnamed.CheckinTimeoutTask;
import unnamed.DataDirectory;
import unnamed.DiscardClickListener;
import unnamed.DismissClickListener;
import unnamed.FileUtils;
import unnamed.ImagePickerHelper;
import unnamed.JsonUtils;
import unnamed.NetworkUtil;
import unnamed.OfflineTopicManager;
import unnamed.RequestParams;
import unnamed.ShareNoMapRangeItemClickListener;
import unnamed.ShowGridTask;
import unnamed.ShowSmileyTask;
import unnamed.SmileyTouchListener;
import unnamed.SpannableTextUtils;
import unnamed.TopicUtils;

public class ShareNoMapActivity extends BaseActivity implements TextWatcher,
		View.OnClickListener {
	public static final String TAG = "ShareNoMapActivity";

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, alongside the
	 * literal codes 20 and 21 used for picked images.
	 */
	public static final int FROM_SHOW_PHOTO = 2;
	public static final int FROM_CHECK_FRIENDS = 3;
	public static final int FROM_LOCATION = 4; // 直接进入位置页面
	public static final int FROM_RECORDPLAY = 5;
	/**
	 * TYPE_TO_FIMALY (3) is the default publishType when the intent has no "type" extra; quit and
	 * createShares treat type 3 as the plain text post that may be empty.
	 */
	public final static int TYPE_TO_FIMALY = 3;
	public final static int TYPE_TO_LOVER = 4;

	/**
	 * Delay in milliseconds before the smiley panel or the range grid is shown, posted on the
	 * handler after the keyboard hide request.
	 */
	private static final int DELAYTIME = 150;  

	protected String mFriendString;
	protected StringBuffer mFriendsJSON;
	/**
	 * Local image paths to attach; index 0 is the preview image, and createShare reads the entry
	 * matching its index.
	 */
	public String[] mSzImagePath;

	/**
	 * Passed on as "location_name" to the no-map check-in screen when not empty.
	 */
	public String currentLocation;

	// UI references
	public EditText mEditText;
	protected RelativeLayout backgroundlayout;
	protected ImageViewEx mAvatar;
	public InputMethodManager mImm;
	private User mUserInfo;
	protected int mWhareIamClickedCount;
	public TextView mBtnDone;
	protected ImageButton mBtnCancel;
	public ImageView mExpressionBtn;
	public ImageView mCheckinorCameraBtn;
	private LinearLayout shareLayout;
	public PageControlView smilyControl;
	public ViewScroller smilyScroller;
	public RelativeLayout locationLayout;
	public TextView whereIam;
	public ProgressBar mProgressBar;
	public TextView shareRangeText;
	public RelativeLayout shareRangeView;
	public LinearLayout gridViewLayout;

	protected Bitmap bitmap;

	private Handler handler = new Handler();
	public GridItemAdapter adapter;
	public Context mContext;

	private TelephonyLocation myLocation;
	public CheckInLocation locationData = null;
	/**
	 * Receives the location lookup started from the check-in button; pairs with the
	 * CheckinTimeoutTask posted 10 seconds later.
	 */
	public TelephonyLocation.LocationResult locationResult = new CheckinLocationResult(this);
	private GridView gridview;
	/**
	 * True while the smiley panel is the active input instead of the soft keyboard;
	 * onActivityResult reads it to decide whether to toggle the keyboard.
	 */
	private boolean isExpression;

	protected String location;
	public String mLocationForCheckin;
	/**
	 * Share range: 0 shares to all and 1 to the friends chosen in initShareObj; createShare maps
	 * it to a private level. pre_type_range is not read in this class.
	 */
	public int type_range;
	/**
	 * Kind of post from the "type" extra: 1 check-in, 2 photos, 3 text, 4 voice, 5 video, judged
	 * by the branches in checkPublishType and createShare.
	 */
	protected int publishType;
	public int pre_type_range;
	protected String mShareFrom;

	private RelativeLayout mRltSharePublishImage;
	private RelativeLayout mImageLayout;
	private RelativeLayout mRecordLayout;
	private TextView mTxtSharePublishPhotoNum;

	private ImageViewEx mMainImage;
	private ImageViewEx mVideoImage;

	private ImageView mRecordIcon;
	private ImageView mVideoPlayImage;
	private TextView mRecordTime;

	/**
	 * Length of the voice clip; both it and mSoundUrl must be set before a type 4 post is saved.
	 */
	private int mSoundLength;
	private int mVideoLength;
	/**
	 * Parent topic id; 0 means none, in which case createShare sets no parent.
	 */
	private long mTopicId;
	/**
	 * 0 shows the share range picker; 1 or 2 hides it and targets the crowd row with that
	 * crowd_type.
	 */
	private int mCrowdType;

	/**
	 * Friends parsed by initShareObj; attached to the topic only when type_range is 1.
	 */
	private ArrayList<FriendForTopic> friendForTopics;
	public String mSoundUrl;

	public String mVideoPath;
	public String mVideoThumbnailPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_publish_nomap);
		mContext = ShareNoMapActivity.this;
		mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mUserInfo = HupanApplication.getInstance().getCurrentUser();
		// Intent extras must be read before initView, because checkPublishType and initGridView
		// branch on publishType and mCrowdType.
		getIntents();
		initView();
		setupListeners();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A lookup still running would otherwise call back into this paused screen.
		if (myLocation != null)
			myLocation.cancel();
		// Leaving the screen always closes the smiley panel and restores the smiley button icon,
		// so on return the keyboard mode is the starting state.
		isExpression = false;
		mExpressionBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_record_expression_style));
		smilyControl.setVisibility(View.GONE);
		smilyScroller.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		mBtnDone = (TextView) findViewById(R.id.share_publish_save);
		mBtnCancel = (ImageButton) findViewById(R.id.share_publish_back);
		mEditText = (EditText) findViewById(R.id.create_text);
		mAvatar = (ImageViewEx) findViewById(R.id.share_publish_avatar);
		mExpressionBtn = (ImageView) findViewById(R.id.share_publish_expression_keyboard);
		mCheckinorCameraBtn = (ImageView) findViewById(R.id.share_publish_camera_checkin);
		mImageLayout = (RelativeLayout) findViewById(R.id.share_publish_image_layout);
		mMainImage = (ImageViewEx) findViewById(R.id.share_publish_image);
		mVideoImage = (ImageViewEx) findViewById(R.id.share_publish_video);
		mVideoPlayImage = (ImageView) findViewById(R.id.share_publish_video_play);
		mRecordLayout = (RelativeLayout) findViewById(R.id.share_publish_record_layout);
		mRecordIcon = (ImageView) findViewById(R.id.share_publish_record_icon);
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

		// mUserInfo comes from the application's current user and must be non-null here.
		mAvatar.loadImage(mUserInfo.getAvatar());
		// Must run after all views are looked up, since each branch shows or fills a different
		// part of the layout.
		checkPublishType();
		initGridView();
		initExpresion();
	}

	private void checkPublishType() {
		// Type 2 takes its images from the "image_paths" extra of the launching intent.
		if (publishType == 2) {
			mImageLayout.setVisibility(View.VISIBLE);
			handlerCameraImage(getIntent());
		} else if (publishType == 1) {
			mCheckinorCameraBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.share_publish_camera));
			mProgressBar.setVisibility(View.GONE);
			mImageLayout.setVisibility(View.GONE);
			locationLayout.setVisibility(View.VISIBLE);
			locationData = new CheckInLocation();
			locationData.setAddress(getIntent().getStringExtra("address"));
			locationData.setLatitudeE6(getIntent().getIntExtra("latitude", 0));
			locationData.setLongitudeE6(getIntent().getIntExtra("longitude", 0));
			locationData.setReference(getIntent().getStringExtra("reference"));
			// Addresses over 9 characters are cut to the first 8 plus "..": "abcdefghij" shows as
			// "abcdefgh..", while a 9 character address is shown whole.
			if (locationData.getAddress().length() > 9) {
				whereIam.setText(locationData.getAddress().substring(0, 8) + "..");
			} else {
				whereIam.setText(locationData.getAddress());
			}
		} else if (publishType == 4) {
			// Type 4 clears the text field and shows the clip length formatted by TopicUtils.
			mSoundUrl = getIntent().getStringExtra("soundUrl");
			mSoundLength = getIntent().getIntExtra("soundLength", 0);
			mEditText.setText("");
			mImageLayout.setVisibility(View.VISIBLE);
			mRecordLayout.setVisibility(View.VISIBLE);
			mRecordTime.setText(TopicUtils.formatVoiceLength(mSoundLength));
		} else if (publishType == 5) {
			mVideoPath = getIntent().getStringExtra("image_path");
			mVideoLength = getIntent().getIntExtra("videoLength", 0);
			// Type 5 builds a thumbnail from the video file, writes it to a new .jpg path and
			// keeps that path for the offline topic.
			Bitmap videoBitmap = ThumbnailUtils.createVideoThumbnail(mVideoPath, MediaStore.Video.Thumbnails.MINI_KIND);
			mVideoThumbnailPath = DataDirectory.createFilePath(".jpg");
			ImageUtil.writeBitmap(mVideoThumbnailPath, videoBitmap);
			mImageLayout.setVisibility(View.VISIBLE);
			mVideoImage.setVisibility(View.VISIBLE);
			mVideoPlayImage.setVisibility(View.VISIBLE);
			mVideoImage.loadImage(mVideoThumbnailPath);
		}
	}

	/**
	 * All clicks go to onClick, which switches on the view id; the text watcher only warns at the
	 * length limit.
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
	}

	private void initGridView() {

		// Only posts without a crowd get a range picker; it starts at "share to all", matching
		// type_range's default of 0.
		if (mCrowdType == 0) {
			shareRangeView.setVisibility(View.VISIBLE);
			shareRangeText.setText(getString(R.string.share_to_all_text));
			adapter = new GridItemAdapter(ShareNoMapActivity.this);
			gridview.setAdapter(adapter);
			gridview.setOnItemClickListener(new ShareNoMapRangeItemClickListener(this));
		} else {
			shareRangeView.setVisibility(View.GONE);
			gridViewLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the paged smiley panel inside smilyScroller: 18 smileys per page in 3 rows of 6, each
	 * with a touch listener that inserts the smiley. Returns without building anything if any of
	 * the three resource arrays is missing; the arrays are indexed together, so they must be at
	 * least as long as resNames.
	 */
	private void initExpresion() {
		final String[] smilyNames = getResources().getStringArray(R.array.smileTextArray);
		final String[] resNames = SpannableTextUtils.getSmileyNames(this);
		final int[] resIds = SpannableTextUtils.getSmileyImages();

		if (resIds == null || smilyNames == null || resNames == null)
			return;

		final int size = resNames.length;

		// lp1 fills a page; lp2 gives each smiley an equal share of a 6-weight row; lp3 is a
		// 1-pixel separator; lp4 gives each row an equal share of a 3-weight page.
		final LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		final LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
				1.0f);
		final LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1, 0);
		final LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0,
				1.0f);

		LinearLayout layout = null;
		LinearLayout sv = null;
		View line = null;

		// 18 smileys per page, laid out in rows of 6
		for (int i = 0; i < size; i++) {
			final int index = i;

			// A new page starts at every 18th smiley (index 0, 18, 36 and so on).
			if (index % 18 == 0) {
				sv = new LinearLayout(this);
				sv.setOrientation(LinearLayout.VERTICAL);
				sv.setWeightSum(3);
			}

			// The page is attached at its 18th item or at the last item; views added to it later
			// still show because the same object is held. With 20 smileys, page one is attached at
			// index 17 and page two at index 19.
			if (index + 1 == size || (index + 1) % 18 == 0)
				smilyScroller.addView(sv, lp1);

			// A new row and its separator view are created at each index divisible by 6.
			if (index % 6 == 0) {
				layout = new LinearLayout(this);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setWeightSum(6);

				line = new View(this);
				line.setBackgroundResource(R.drawable.line);
			}

			// The row is attached to the page at its 6th item or at the last item, whichever comes
			// first.
			if ((index + 1) % 6 == 0 || index + 1 == size) {
				sv.addView(layout, lp4);
			}

			// A separator follows every full row except the last row of a page and the final row
			// overall, so pages never end with a line.
			if ((index + 1) % 6 == 0 && (index + 1) % 18 != 0 && index + 1 != size) {
				sv.addView(line, lp3);
			}

			final LinearLayout itemLayout = (LinearLayout) View.inflate(this, R.layout.smily_item, null);
			// The view id is the smiley's index, which the touch listener can use to find the
			// smiley.
			itemLayout.setId(index);

			final ImageView expressionImage = (ImageView) itemLayout.findViewById(R.id.comment_expression_image);
			expressionImage.setImageResource(resIds[index]);

			final TextView expressionText = (TextView) itemLayout.findViewById(R.id.comment_expression_text);
			expressionText.setText(smilyNames[index]);

			itemLayout.setOnTouchListener(new SmileyTouchListener(this));

			layout.addView(itemLayout, lp2);
		}
	}

	/**
	 * Reads the friend picker's JSON: each "friend_list" entry of type 0 holds a user_id, any
	 * other type holds a name and phone number. If parsing fails or the list is absent,
	 * friendForTopics keeps its earlier value, yet the range is still switched to specified
	 * friends (1) and the grid refreshed.
	 */
	private void initShareObj(String friendsJSON) {
		if (friendsJSON != null && !"".equals(friendsJSON)) {
			try {
				JSONObject jObject = new JSONObject(friendsJSON.toString());
				JSONArray friendArray = JsonUtils.getArrayFromObject(jObject, "friend_list");
				if (friendArray != null) {
					int len = friendArray.length();
					friendForTopics = new ArrayList<FriendForTopic>();
					for (int i = 0; i < len; i++) {
						FriendForTopic topic = new FriendForTopic();
						JSONObject subObj = friendArray.optJSONObject(i);
						int type = JsonUtils.getIntFromObject(subObj, "type");
						topic.setType(type);
						if (type == 0) {
							topic.setUser_id(JsonUtils.getLongFromObject(subObj, "user_id"));
						} else {
							topic.setName(JsonUtils.getStringFromObject(subObj, "name"));
							topic.setPhone_num(JsonUtils.getStringFromObject(subObj, "phone_num"));
						}
						friendForTopics.add(topic);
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

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			// Opens the first image in the image viewer.
			case R.id.share_publish_image:
				showPhoto();
				break;
			case R.id.share_publish_video_play:
				TopicUtils.openVideo(mVideoPath, this);
				break;
			// The player is started only when a clip URL and a positive length exist; otherwise
			// the click just hides the keyboard.
			case R.id.share_publish_record_icon:
				mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				Intent i = new Intent(this, RecordPlayActivity.class);
				if (!TextUtils.isEmpty(mSoundUrl) && mSoundLength > 0) {
					i.putExtra("url", mSoundUrl);
					i.putExtra("length", mSoundLength);
					startActivityForResult(i, FROM_RECORDPLAY);
				}
				break;
			case R.id.share_publish_back:
				quit();
				break;
			// Tapping the text field closes both the range grid and the smiley panel; the
			// share_layout case does the same and also asks for the keyboard.
			case R.id.create_text:
				isExpression = false;
				gridViewLayout.setVisibility(View.GONE);
				shareRangeView.setBackgroundDrawable(getResources().getDrawable(R.drawable.share_publish_select_down_bg));
				mExpressionBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_record_expression_style));
				smilyControl.setVisibility(View.GONE);
				if (smilyScroller != null)
					smilyScroller.setVisibility(View.GONE);
				break;
			case R.id.share_layout:
				isExpression = false;
				gridViewLayout.setVisibility(View.GONE);
				shareRangeView.setBackgroundDrawable(getResources().getDrawable(R.drawable.share_publish_select_down_bg));
				mExpressionBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_record_expression_style));
				smilyControl.setVisibility(View.GONE);
				if (smilyScroller != null)
					smilyScroller.setVisibility(View.GONE);
				mImm.showSoftInput(mEditText, 0);
				break;
			case R.id.share_publish_save:
				createShares();
				break;
			case R.id.location_layout:
				mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				CheckMapFunction();
				break;
			case R.id.share_publish_expression_keyboard:
				showSmilyVisible();
				break;
			case R.id.share_publish_camera_checkin:
				// For a check-in post the button opens the image picker; its result returns as
				// request code 20 or 21.
				if (publishType == 1) {
					mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
					ImagePickerHelper.getInstance().showPicker(this, getString(R.string.choose_picture_dlg_record));
				} else {
					if (!NetworkUtil.isNetworkAvailable(mContext)) {
						Toast.makeText(mContext, getString(R.string.network_null), Toast.LENGTH_SHORT).show();
					} else {
						// An empty location row means no check-in yet: a lookup starts, the button
						// is disabled until it ends, and a timeout task is posted for 10 seconds
						// later. A filled row is cleared instead, so the button toggles the
						// check-in.
						if ("".equals(whereIam.getText().toString())) {
							locationLayout.setVisibility(View.VISIBLE);
							mProgressBar.setVisibility(View.VISIBLE);
							mCheckinorCameraBtn.setClickable(false);
							mCheckinorCameraBtn.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.share_publish_checkin_clicked));
							myLocation = new TelephonyLocation(mContext);
							myLocation.getLocation(mContext, locationResult);
							// Holds no reference, so the timeout task cannot be removed when the
							// lookup finishes first.
							handler.postDelayed(new CheckinTimeoutTask(this), 10000);
						} else {
							mCheckinorCameraBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.share_publish_checkin));
							whereIam.setText("");
							locationLayout.setVisibility(View.GONE);
						}
					}
				}
				break;
			// Opens the range grid after DELAYTIME, posted after the keyboard hide request and the
			// smiley panel are closed.
			case R.id.share_publish_range:
				isExpression = false;
				shareRangeView.setBackgroundDrawable(getResources().getDrawable(R.drawable.share_publish_select_up_bg));
				mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				smilyControl.setVisibility(View.GONE);
				smilyScroller.setVisibility(View.GONE);

				handler.postDelayed(new ShowGridTask(this), DELAYTIME);
				break;

		}
	}

	/**
	 * Inserts the smiley image span at the cursor, sized to the smiley column width; nothing is
	 * inserted when SpannableTextUtils returns null.
	 */
	public final void appendTextToInputText(int resId) {
		SpannableStringBuilder src = SpannableTextUtils.getSmileySpannable(this, resId,
				getResources().getDimensionPixelSize(R.dimen.smily_column_width));
		if (src != null)
			mEditText.getText().insert(mEditText.getSelectionStart(), src);
	}

	@Override
	public void onBackPressed() {
		quit();
	}

	public void showPhoto() {
		mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		Intent intent = new Intent(this, ImageDetailActivity.class);
		intent.putExtra("urls", mSzImagePath);
		intent.putExtra("position", 0);
		startActivityForResult(intent, FROM_SHOW_PHOTO);
	}
	
	/**
	 * Toggles between smiley panel and keyboard: the button shows the keyboard icon while smileys
	 * are active. If both panel views are already visible they are hidden; otherwise
	 * ShowSmileyTask shows them after DELAYTIME.
	 */
	private void showSmilyVisible() {
		gridViewLayout.setVisibility(View.GONE);
		shareRangeView.setBackgroundDrawable(getResources().getDrawable(R.drawable.share_publish_select_down_bg));

		if (!isExpression) {
			mExpressionBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.share_publish_keyboard));
			mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		} else {
			mExpressionBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_record_expression_style));
			mImm.showSoftInput(mEditText, 0);
		}

		isExpression = !isExpression;
		smilyControl.bindScrollViewGroup(smilyScroller);
		
		if (smilyControl.getVisibility() == View.VISIBLE && smilyScroller.getVisibility() == View.VISIBLE) {
			smilyControl.setVisibility(View.GONE);
			smilyScroller.setVisibility(View.GONE);
		} else {
			handler.postDelayed(new ShowSmileyTask(this), DELAYTIME);
		}
	}

	/**
	 * Chooses the check-in screen: the map screen only when the Google Maps class can be loaded
	 * and the post is a check-in, else the no-map screen. Both return on FROM_LOCATION with the
	 * "mLocation" extra set to an empty string when no value is held.
	 */
	private void CheckMapFunction() {
		// the map-based check-in screen needs the Google Maps library
		boolean MAPS = true;
		try {

			Class.forName("com.google.android.maps.MapActivity");

		} catch (Exception e) {
			MAPS = false;
		}

		if (MAPS && publishType == 1) {
			Intent i = new Intent(mContext, CheckinBemapActivity.class);
			i.putExtra("mLocation", mLocationForCheckin == null ? "" : mLocationForCheckin);
			startActivityForResult(i, FROM_LOCATION);
		} else {
			Intent i = new Intent(mContext, CheckinNomapActivity.class);
			i.putExtra("mLocation", mLocationForCheckin == null ? "" : mLocationForCheckin);

			if (!TextUtils.isEmpty(currentLocation))
				i.putExtra("location_name", currentLocation);
			startActivityForResult(i, FROM_LOCATION);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Only warns at 1000 or more characters; the text is not cut.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (s != null && s.toString().length() >= 1000)
			Toast.makeText(this, getString(R.string.reply_limit), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Confirms before leaving whenever there is text, a location, or a type other than 3, since
	 * those types carry an attachment. Only an empty type 3 draft closes at once after hiding the
	 * keyboard.
	 */
	protected void quit() {
		if (!TextUtils.isEmpty(mEditText.getText().toString()) || publishType != 3 || !"".equals(whereIam.getText().toString())) {
			AlertDialog.Builder dlgalert = new AlertDialog.Builder(mContext);
			dlgalert.setTitle(R.string.share_record_quit)
					.setPositiveButton(R.string.ok_btn, new DiscardClickListener(this))
					.setNegativeButton(R.string.cancel_btn, new DismissClickListener(this))
					.show();
		} else {
			mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Toggles the keyboard back only when neither the smiley panel nor the range grid owns the
		// bottom of the screen.
		if (!isExpression && gridViewLayout.getVisibility() == View.GONE) {

			mImm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		super.onActivityResult(requestCode, resultCode, data);

		// A result code of 0 (Activity.RESULT_CANCELED) skips all handling.
		if (resultCode != 0) {
			switch (requestCode) {
				case FROM_SHOW_PHOTO:
					break;
				case FROM_CHECK_FRIENDS:
					if (data != null) {
						mFriendString = data.getStringExtra("friends");
						// A friend list containing "[]" is read as no friends chosen and resets
						// the range to all; anything else is parsed by initShareObj.
						if (mFriendString.contains("[]")) {
							type_range = 0;
							shareRangeText.setText(getString(R.string.share_to_all_text));
							adapter.setType_range(type_range);
							adapter.notifyDataSetChanged();
						} else
							initShareObj(mFriendString);
					}
					break;
				case FROM_LOCATION:
					// The location screen must return data here; an empty address leaves the
					// current location untouched.
					location = data.getStringExtra("address");
					if (!TextUtils.isEmpty(location)) {

						if (location.length() > 9) {
							whereIam.setText(location.substring(0, 8) + "..");
						} else {
							whereIam.setText(location);
						}

						if (locationData == null)
							locationData = new CheckInLocation();

						// Coordinates arrive as integer E6 values; createShare divides them by 1E6
						// later.
						locationData.setAddress(data.getStringExtra("address"));
						locationData.setLatitudeE6(data.getIntExtra("latitude", 0));
						locationData.setLongitudeE6(data.getIntExtra("longitude", 0));
						locationData.setReference(data.getStringExtra("reference"));
						mProgressBar.setVisibility(View.GONE);
					}
					break;
				case FROM_RECORDPLAY:
					break;
				case 20:
					// The picker's selected file is compressed in place to 780 by 780 with its
					// EXIF rotation, then shown through handlerCameraImage(null), which reuses
					// mSzImagePath.
					mSzImagePath = new String[1];
					mSzImagePath[0] = ImagePickerHelper.getInstance().getSelectedPath();
					if (!TextUtils.isEmpty(mSzImagePath[0])) {
						int rotate = ImageUtil.getOrientation(mSzImagePath[0], null, null);
						ImageUtil.compressFileAndRotateToBitmapThumb(mSzImagePath[0], 780, 780, rotate);
						handlerCameraImage(null);
					}
					break;
				case 21:
					// A content URI is turned into a 780 by 780 rotated thumbnail at a new .jpg
					// path; a null bitmap means the image could not be read and only a toast is
					// shown.
					Uri imageUri = data.getData();
					mSzImagePath = new String[1];
					int rotate = ImageUtil.getOrientation(null, this, imageUri);
					mSzImagePath[0] = DataDirectory.createFilePath(".jpg");
					if (!TextUtils.isEmpty(mSzImagePath[0])) {
						Bitmap tmpBitmap = ImageUtil.getImageThumbnail(this, imageUri, 780, 780, mSzImagePath[0], rotate);
						if (tmpBitmap == null) {
							Toast.makeText(this, getString(R.string.error_image_path), Toast.LENGTH_SHORT).show();
						} else {
							// Only the file written to mSzImagePath[0] is needed, so the returned
							// bitmap is freed at once.
							tmpBitmap.recycle();
							handlerCameraImage(null);
						}
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Shows the first image as the preview, taking paths from the "image_paths" extra when an
	 * intent is given, or else from mSzImagePath as already set.
	 */
	private void handlerCameraImage(Intent data) {

		if (data != null)
			mSzImagePath = data.getStringArrayExtra("image_paths");
		if (mSzImagePath != null && mSzImagePath.length > 0) {
			String path = mSzImagePath[0];
			if (!TextUtils.isEmpty(path)) {
				if (mSzImagePath.length >= 1) {
					mImageLayout.setVisibility(View.VISIBLE);
					mRltSharePublishImage.setVisibility(View.VISIBLE);
					// With more than one image a count badge is shown; from 10 images up the text
					// shrinks from 14 to 12 and loses its right padding, so two digits fit.
					if (mSzImagePath.length > 1) {
						mTxtSharePublishPhotoNum.setVisibility(View.VISIBLE);
						mTxtSharePublishPhotoNum.setText(String.valueOf(mSzImagePath.length));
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
					mImageLayout.setVisibility(View.GONE);
					mRltSharePublishImage.setVisibility(View.GONE);
				}
				mMainImage.loadImage(path);
			}
		}
	}

	private void getIntents() {
		// A missing "type" extra makes this a plain text post (TYPE_TO_FIMALY, 3).
		publishType = getIntent().getIntExtra("type", TYPE_TO_FIMALY);
		mShareFrom = getIntent().getStringExtra("share_from");
		mTopicId = getIntent().getLongExtra("topic_id", 0);
		// A topic_id of 0 falls back to the offline_id extra, so a parent can also be named by its
		// offline id.
		if (mTopicId == 0) {
			mTopicId = getIntent().getLongExtra("offline_id", 0);
		}
		mCrowdType = getIntent().getIntExtra("crowd_type", 0);
	}

	
	@SuppressWarnings("deprecation")
	private void createShares() {
		// Trimmed and escaped text; the blank check below compares against the escaped result.
		String mTopicContent = TopicUtils.escapeJson(mEditText.getText().toString().trim());

		// Only a type 3 post with no text and no location is refused as blank; other types carry
		// an attachment.
		if (("".equals(mTopicContent) && publishType == 3 && "".equals(whereIam.getText().toString()))) {
			Toast.makeText(ShareNoMapActivity.this, getString(R.string.publish_not_blank), Toast.LENGTH_SHORT).show();
			return;
		}

		// A voice post without a clip URL or length is dropped without a message.
		if (publishType == 4 && (TextUtils.isEmpty(mSoundUrl) || mSoundLength == 0)) {
			return;
		}

		mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

		// Several images become several topics saved together under the parent id; a single image
		// or none gives one topic.
		if (mSzImagePath != null && mSzImagePath.length > 1) {

			// one offline topic per image
			ArrayList<OfflineTopic> offinetopics = new ArrayList<OfflineTopic>();
			if (mSzImagePath != null && mSzImagePath.length > 0) {
				for (int i = 0; i < mSzImagePath.length; i++) {
					// createShare offsets each create time by index times 1000 ms, so the batch
					// keeps a distinct time per image.
					offinetopics.add(createShare(i, mTopicContent, System.currentTimeMillis()));
				}
			}
			OfflineTopicManager.getInstance().saveOfflineTopics(offinetopics, mTopicId);
		} else {
			OfflineTopic offline = createShare(0, mTopicContent, System.currentTimeMillis());
			OfflineTopicManager.getInstance().saveOfflineTopic(offline);

		}
		
		// Always passes true, so the "Album" source sees the success message before the screen
		// closes.
		share_toast(true);
		finish();
	}

	/**
	 * 从成功发送回调，弹出消息
	 */
	public final void share_toast(boolean flag) {
		// Only shares launched with share_from "Album" get a toast; flag picks the success or
		// cancel text.
		if ("Album".equals(mShareFrom)) {
			Toast.makeText(mContext, mContext.getString(flag ? R.string.share_success : R.string.share_cancel),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Copies the video file into DCIM/Camera under the same file name and registers it with
	 * MediaStore as "video/<extension>". Nothing happens when external storage is not mounted, and
	 * a copy failure is only logged.
	 */
	private void insertVideo() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 1. 复制本地文件到照片库
			String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/";
			final File srcFile = new File(mVideoPath);
			final File desFile = new File(externalDir + FileUtils.getFileName(mVideoPath));
			try {
				FileUtils.copyFile(srcFile, desFile);
				// 2. 添加到媒体库
				ContentValues values = new ContentValues(2);
				values.put(MediaStore.Video.Media.MIME_TYPE, "video/" + FileUtils.getFileExtension(desFile.getAbsolutePath()));
				values.put(MediaStore.Video.Media.DATA, desFile.getAbsolutePath());
				Uri newUri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds one offline topic for image number index: the JSON payload is wrapped as {"data":
	 * ...} and the local media paths are set beside it. Text and location go only on index 0, so
	 * in a batch they appear once.
	 */
	private OfflineTopic createShare(int index, String mTopicContent, long createTime) {
		// private level derived from the share range; crowd shares always use 0
		int range = 0;
		// Range mapping: type_range 2 gives level 2, 0 (all) gives 3, and 1 or anything else gives
		// 0; a crowd type of 1 or 2 always forces 0.
		if (type_range == 2)
			range = 2;
		else if (type_range == 0)
			range = 3;

		if (mCrowdType == 1 || mCrowdType == 2)
			range = 0;

		TopicData data = new TopicData();
		data.setPrivate_level(range);
		if (mCrowdType == 1) {
			// Picks the crowd id from the crowd row with the matching crowd_type; that row must
			// exist in the local database.
			data.setCrowd_ids(new long[] { DatabaseManager.getInstance().selectSingle(Crowd.class, null,
					"crowd_type= 1", null, null, null, null, null).getCrowdId() });
		} else if (mCrowdType == 2) {
			data.setCrowd_ids(new long[] { DatabaseManager.getInstance().selectSingle(Crowd.class, null,
					"crowd_type= 2", null, null, null, null, null).getCrowdId() });
		}
		// With createTime 1700000000000 and index 2 the stored time is 1700000002000.
		data.setCreate_time(String.valueOf((index * 1000) + createTime));
		data.setEvent_type(publishType);
		// Location is sent only when both E6 coordinates are nonzero; 30250000 becomes 30.25 after
		// division by 1E6.
		if (locationData != null && locationData.getLongitudeE6() != 0 && locationData.getLatitudeE6() != 0 && index == 0) {
			LocationForTopic location = new LocationForTopic();
			location.setLatitude(locationData.getLatitudeE6() / 1E6);
			location.setLongitude(locationData.getLongitudeE6() / 1E6);
			location.setReference(locationData.getReference());
			location.setLocation_desc(locationData.getAddress());
			data.setLocation(location);

		}
		if (!TextUtils.isEmpty(mTopicContent) && index == 0)
			data.setContext(mTopicContent);
		if (mTopicId != 0)
			data.setParent_topic_id(mTopicId);

		if (type_range == 1)
			data.setFriend_list(friendForTopics);

		String dataJson = new Gson().toJson(data).toString(); 

		StringBuilder sb = new StringBuilder();
		sb.append("{\"data\":").append(dataJson).append("}");

		OfflineTopic off = new OfflineTopic();
		off.setData(sb.toString());
		if (mTopicId != 0)
			off.setParentTopicId(mTopicId);
		// Marks the topic as shared to all only for range 0 outside a crowd.
		if (type_range == 0 && mCrowdType == 0)
			off.setAll(true);
		// Image paths are attached only to check-in and photo posts; index must be within
		// mSzImagePath.
		if((publishType == 2 || publishType == 1)&&mSzImagePath != null && !TextUtils.isEmpty(mSzImagePath[index]))
			off.setImageUrl(mSzImagePath[index]);
		// Check-in posts get the "offline" map URL marker.
		if (publishType == 1)
			off.setMapUrl("offline");

		if (!TextUtils.isEmpty(mSoundUrl) && publishType == 4 && mSoundLength != 0) {
			off.setSoundUrl(mSoundUrl);
			off.setSoundName(FileUtils.getFileName(mSoundUrl));
			off.setSoundLength(mSoundLength);
		}

		if (!TextUtils.isEmpty(mVideoPath) && publishType == 5 && mVideoLength != 0) {
			off.setVideoThumb(mVideoThumbnailPath);
			off.setVideoPath(mVideoPath);
			off.setVideoLength(mVideoLength);
			// Preferences are kept per user in "user_<id>"; the video is copied to the gallery
			// unless the intent sets "video_not_save" or the "notify_video_save" preference
			// (default true) is false.
			SharedPreferences pref = getSharedPreferences("user_" + mUserInfo.getUserId(), Context.MODE_PRIVATE);
			if (!getIntent().getBooleanExtra("video_not_save", false) && pref.getBoolean("notify_video_save", true)) {
				insertVideo();
			}
		}
		
		off.setCrowdType(mCrowdType);
		return off;
	}
	
	/**
	 * Takes "longitude#latitude", for example "120.1#30.2", sends both parts as request params,
	 * and stores the AmendNoMap conversion of the pair in a new locationData. CheckinAreaCallback
	 * then handles the reply; the string must hold a '#', or indexing [1] throws.
	 */
	public final void requestServer(final String mLatandLog) {
        RequestParams params = new RequestParams();
        params.put("longitude", mLatandLog.split("#")[0]);
        params.put("latitude", mLatandLog.split("#")[1]);
        locationData = new CheckInLocation();
        Point point = AmendNoMap.alMapGpsToLongLat(Double.valueOf(mLatandLog.split("#")[0]),Double.valueOf(mLatandLog.split("#")[1]));
        locationData.setLatitudeE6(point.x);
        locationData.setLongitudeE6(point.y);
		new CheckinAreaCallback(this, mContext).sendForm(params);
	}
}
