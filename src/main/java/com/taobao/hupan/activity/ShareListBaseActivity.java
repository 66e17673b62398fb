/*
 * Base screen for a feed of topics. initLayout builds a list with a cover-image header and a
 * loading footer, wires the click and scroll listeners, and leaves request, refresh,
 * getOfflineFromLocal and setNoneVisible to subclasses. mTopicList is the shared list behind the
 * ShareAdapter. notifyTopic merges fetched pages into it through getLocation, addTopic and
 * addNewTopic, while local entries without a positive topic id are matched to uploaded ones by
 * client time in whole seconds. Scrolling to the end requests the next page, and pulling down
 * stretches the cover via onScroll(float) until onComplete resets it.
 */
package com.taobao.hupan.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilia.android.activity.BaseActivity;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.R;
import com.taobao.hupan.adapter.ShareAdapter;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.logtrack.HupanUserLogTrack;
import com.taobao.hupan.model.OfflineTopic;
import com.taobao.hupan.model.Topic;
import com.taobao.hupan.view.AsyncListView;
import com.taobao.hupan.view.ListViewFrameLayout;
import com.taobao.video.Avprocess;

import java.util.ArrayList;
import java.util.List;

import unnamed.BubbleCollapseAnimListener;
import unnamed.BubbleCollapseListener;
import unnamed.BubbleExpandListener;
import unnamed.BubbleHideListener;
import unnamed.DataDirectory;
import unnamed.FileUtils;
import unnamed.MessageOpenListener;
import unnamed.NetworkUtil;
import unnamed.RefreshListener;
import unnamed.TopicUtils;
import unnamed.VideoSourceDialogListener;

public abstract class ShareListBaseActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, RefreshListener {
	/**
	 * Set to this in initLayout, and used for toasts and loading animations.
	 */
	public Context mContext;

	protected RelativeLayout mMainTitleLayout; // 上方标题栏可点击区域
	public TextView mFriendsImage; // 好友按钮
	protected ImageButton mGuideImage; // 引导按钮
	protected ImageView mCamera; // 按钮区域照相按钮
	protected ImageView mText; // 按钮区域文字按钮
	protected ImageView mVoice; // 按钮区域语音按钮
	protected ImageView mVideo; // 按钮区域视频按钮
	protected ImageView mCheckin; // 按钮区域签到按钮

	protected TextView mUserNameText; // 用户名字
	protected ImageViewEx mAvatar; // 用户头像
	protected TextView mShareListTitle; // 标题文字
	public ImageView mRefreshImage; // 刷新按钮
	
	protected LinearLayout mFriendLayout; // 【我的好友】那一行
	protected TextView mFriendTitle; // 【我的好友】
	protected RelativeLayout mFriendAvatarLayout; // 放头像的那一行
	protected ImageView mTopicNoneImage;

	public ImageView toggleImage; // 按钮区域缩放按钮
	protected Animation animationBubbleIn; // 按钮区域缩进动画
	protected Animation animationBubbleOut; // 按钮区域拉伸的动画
	protected Animation animationMessage; // 我的消息区域水平展开的动画
	public Animation mAnimationFlush; // 刷新按钮动画

	public ImageViewEx mHeadBgImage; // 封面区域整个view
	public RelativeLayout bubble; // 按钮区域整个view

	public AsyncListView mListView; // ListView
	protected ProgressBar mLoadingProgress; // ListView 最底部的进度条
	protected TextView mLoadingText; // ListView 最底部的加载文字提示

	protected boolean displayOutAnim; // 是否处在展开的动画
	protected boolean displayInAnim; // 是否处在收缩的动画

	protected GestureDetector gestureDetector; // 手势检测器
	public ArrayList<Topic> mTopicList = new ArrayList<Topic>(); // 帖子列表

	protected boolean isPause = false; // 判断是否pause

	public FrameLayout frameLayout;
	// 头部封面的高度
	int coverHeight;

	public View mFooterView; // ListView 底部view
	public ShareAdapter mAdapter;

	static final int TOPIC_SIZE = 50;

	/**
	 * Page size passed to request when loading more at the end of the list.
	 */
	public int mPageSize = 30;
	/**
	 * Both flags must allow it before an end-of-list load starts. isLoading blocks a second
	 * request while one is pending, and onScrollStateChanged only clears it when no network is
	 * available.
	 */
	public boolean isLoadMore = true; // 是否做加载更多的请求
	/**
	 * Set by onScroll(AbsListView…) when the last or second-to-last row is visible.
	 */
	protected boolean isEnd; // 是否是最后一个item
	public boolean isLoading; // 判断是否在刷新更多
	public int mCrowdType = 0;

	public View mMessageLayout;

	/**
	 * Lets onStart refresh the adapter only after a real stop, not on the first start.
	 */
	private boolean isActivityStoped = false;

	/**
	 * bubbleAnim flips this; onPause and onScrollStateChanged only read it before starting the
	 * collapse animation.
	 */
	public boolean isExpand; // 按钮是否展开
	public boolean isAnimatioinStop = false;

	protected ListViewFrameLayout mPulldownView;

	/**
	 * Drops every entry whose topic id is zero or negative, stepping i back after each removal so
	 * the element that shifts into slot i is still checked. For example, ids [0, 5, -1, 7] become
	 * [5, 7]. Unmatched local topics are then prepended again.
	 */
	public final void addDownloadOfflineTopic() {
		for (int i = 0; i < mTopicList.size(); i++) {
			Topic topic = mTopicList.get(i);
			if (topic.getTopicId() <= 0) {
				mTopicList.remove(i);
				i--;
			}
		}
		List<Topic> offlineTopic = getOfflineFromLocal();
		addOfflineTopic(offlineTopic); // 检查离线数据库不包含在mTopicList里面的离线最新数据
	}

	/**
	 * 返回未上传的帖子列表
	 */
	protected abstract List<Topic> getOfflineFromLocal();

	/**
	 * 拍摄视频
	 */
	private boolean encodeVideo(Uri uri) {
		// Returns true only when VideoEncodeActivity was started; a null uri returns false without
		// a toast.
		boolean success = false;
		if (uri != null) {
			Avprocess avprocess = Avprocess.getInstance(this);
			String cutPath = avprocess.getAbsoluteVidoPath(this, uri);
			// No resolvable path and an unrecognised extension both show the same
			// unsupported-format toast.
			if (cutPath == null) {
				Toast.makeText(ShareListBaseActivity.this,
						getString(R.string.video_ext_no_support),
						Toast.LENGTH_SHORT).show();
			} else {
				// check file extension
				String ext = avprocess.av_checkExtension(cutPath);
				if (ext == null) {
					Toast.makeText(ShareListBaseActivity.this,
							getString(R.string.video_ext_no_support),
							Toast.LENGTH_SHORT).show();
				} else {
					// A new .mp4 output path is passed with the source path and crowd type, so the
					// encoding screen knows both ends.
					String targetPath = DataDirectory.createFilePath(".mp4");
					Intent intent = new Intent(this, VideoEncodeActivity.class);
					intent.putExtra("crowd_type", mCrowdType);
					intent.putExtra("video_input_path", cutPath);
					intent.putExtra("video_output_path", targetPath);
					startActivity(intent);
					success = true;
				}
			}
		}
		return success;
	}

	private void startMessage() {

		mMessageLayout.startAnimation(animationMessage);
		animationMessage.setAnimationListener(new MessageOpenListener(this));
	}

	/**
	 * The parameter shadows the field. Matching uses only a positive topic id, so a topic with id
	 * zero or below is always inserted at index 0 unless it is deleted. For example, [9, 8] plus
	 * topic 10 gives [10, 9, 8], and a deleted topic 8 gives [9]. A null list is left as is.
	 */
	public void addNewTopic(List<Topic> mTopicList, Topic topic) {
		int i = 0;
		if (mTopicList != null) {
			boolean find = false; // 是否在数组中找到

			for (i = 0; i < mTopicList.size(); i++) {
				Topic stopic = mTopicList.get(i);

				if (topic.getTopicId() > 0 && topic.getTopicId() == (stopic.getTopicId())) {
					find = true;
					if (topic.isDelete()) { // 删除一个帖子
						mTopicList.remove(i);
					} else { // 更新一个帖子
						mTopicList.set(i, topic);
					}
					break;
				}
			}
			// 未找到更新的话，则新发微博，删除的话已是删除状态，直接忽略即可
			if (!find && !topic.isDelete()) {
				mTopicList.add(0, topic); // 添加到ListView顶部
			}
		}
	}

	/**
	 * For each listed topic, the first offline topic with the same client time in seconds is
	 * removed from offlineTopics and its comments are reassigned to the online topic id. For
	 * example, 1000500 ms and 1000999 ms both give second 1000 and match. Mutates the argument.
	 */
	protected void addOfflineTopic(List<Topic> offlineTopics) {
		if (offlineTopics != null) {
			for (int i = 0; i < mTopicList.size(); i++) {
				for (int j =0; j < offlineTopics.size();j++) {
					Topic topic = offlineTopics.get(j);
					if ( mTopicList.get(i).getClient_time()/1000 == offlineTopics.get(j).getClient_time()/1000) {
						offlineTopics.remove(j);
						// 离线数据库数据已经上传，给评论对应在线的帖子
						TopicUtils.reassignParentTopic(topic.getShareId(),mTopicList.get(i).getTopicId());
						break;
					}
				}
			}
			// Unmatched offline topics go on top in their own order, so [a, b] yields [a, b,
			// …existing].
			mTopicList.addAll(0, offlineTopics);
		}
	}

	/**
	 * 将帖子合并到列表中：已存在则更新或删除，否则插入到指定位置
	 */
	protected void addTopic(List<Topic> mFetchTopicList, Topic topic, int location) {
		// Each element is tested in order: first for the same positive topic id (delete or
		// replace), then for a local element with a positive share id and the same client second,
		// which is taken as its uploaded copy. Only the first match acts, because of the break.
		if (mFetchTopicList != null) {
			boolean find = false; // 是否在数组中找到
			for (int i = 0; i < mFetchTopicList.size(); i++) {
				Topic stopic = mFetchTopicList.get(i);

				if (topic.getTopicId() > 0 && topic.getTopicId() == (stopic.getTopicId())) {
					find = true;
					if (topic.isDelete()) { // 删除一个帖子
						mFetchTopicList.remove(i);
						i--;
					} else { // 更新一个帖子
						mFetchTopicList.set(i, topic);
					}
					break;

				} else if (stopic.getShareId() > 0&& (stopic.getClient_time() / 1000) == (topic.getClient_time() / 1000)) {
					// 离线数据库数据已经上传，给评论对应在线的帖子
					find = true;
					mFetchTopicList.set(i, topic);
					// Comments held under the local share id are moved to the server topic id.
					TopicUtils.reassignParentTopic(stopic.getShareId(),topic.getTopicId());
					break;
				}
			}
			// 未找到更新的话，则新发微博，删除的话已是删除状态，直接忽略即可
			if (!find && !topic.isDelete()) {
				// location must lie between 0 and the list size, or add throws
				// IndexOutOfBoundsException.
				mFetchTopicList.add(location, topic);
			}
		}
	}

	/**
	 * isExpand flips when the animation starts, not when it ends, so a second tap during it plays
	 * the opposite animation.
	 */
	public void bubbleAnim() {
		if (!isExpand) {
			animationBubbleOut.setAnimationListener(new BubbleExpandListener(this));
			bubble.startAnimation(animationBubbleOut);
		} else {
			animationBubbleIn.setAnimationListener(new BubbleHideListener(this));
			bubble.startAnimation(animationBubbleIn);
		}
		isExpand = !isExpand;
	}

	/**
	 * 检查账户是否登陆
	 */
	protected boolean checkLogin() {
		// Without a current user, it opens EntryActivity, finishes this screen and returns false.
		if (HupanApplication.getInstance().getCurrentUser() == null) { // 用户尚未登录
			Intent intent = new Intent(ShareListBaseActivity.this,
					EntryActivity.class);
			startActivity(intent);
			ShareListBaseActivity.this.finish();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The list starts hidden in initLayout, and this swaps the progress frame for it.
	 */
	public void freshView() {
		frameLayout.setVisibility(View.GONE);
		mAdapter.notifyDataSetChanged();
		mListView.setVisibility(View.VISIBLE);
	}

	/**
	 * Skips local entries at the top. For example, ids [0, -1, 42, 40] give 42; it returns 0 when
	 * no positive id exists.
	 */
	protected long getFirstTopicId() {
		long first = 0;
		if (mTopicList != null) {
			int topicCount = mTopicList.size();
			for (int i = 0; i < topicCount; i++) {
				if (mTopicList.get(i).getTopicId() > 0) {
					first = mTopicList.get(i).getTopicId();
					break;
				}
			}
		}
		return first;
	}

	/**
	 * 查找两个列表中第一条shareId相同的帖子，用第二个列表中的帖子替换第一个列表中的，并从第二个列表中移除
	 * 
	 * @param newTopics
	 * @param oldTopics
	 * @return 该帖子在第一个列表中的位置，若不存在则返回-1
	 */
	public int getLocation(List<Topic> newTopics, List<Topic> oldTopics) {
		// Scans newTopics in order, so the smallest matching index wins, and mutates both lists.
		// For example, share ids [0, 3, 5] against [5, 3] match 3 at i = 1, which returns 1 and
		// leaves [5] in oldTopics.
		int location = -1;
		for (int i = 0; i < newTopics.size(); i++) {
			Topic newTopic = newTopics.get(i);
			for (int j = 0; j < oldTopics.size(); j++) {
				Topic oldTopic = oldTopics.get(j);
				if (newTopic.getShareId() > 0 && oldTopic.getShareId() == newTopic.getShareId()) {
					location = i;
					newTopics.set(i, oldTopic); // 用第二个列表中的帖子替换
					oldTopics.remove(j);
					return location;
				}
			}
		}
		return location;
	}

	protected void initLayout() {
		setContentView(R.layout.share_list);
		// When not logged in, no view field is assigned and all of them stay null.
		boolean islogIn = checkLogin();
		if (!islogIn) {
			this.finish();
		} else {
			mContext = this;
			mMainTitleLayout = (RelativeLayout) findViewById(R.id.share_list_main_title);
			mMainTitleLayout.setOnClickListener(this);
			mGuideImage = (ImageButton) findViewById(R.id.share_list_guide);
			mGuideImage.setOnClickListener(this);
			mRefreshImage = (ImageView) findViewById(R.id.share_list_refresh);
			mRefreshImage.setOnClickListener(this);
			mFriendsImage = (TextView) findViewById(R.id.share_list_friends);
			mFriendsImage.setOnClickListener(this);
			mShareListTitle = (TextView) findViewById(R.id.share_list_title);
			
			mTopicNoneImage = (ImageView) findViewById(R.id.share_list_none_topic);
			
			// 顶部图片标题合成一个头部
			View top = getLayoutInflater().inflate(R.layout.share_list_head,null);
			mHeadBgImage = (ImageViewEx) top.findViewById(R.id.share_list_head_bg);
			mHeadBgImage.setOnClickListener(this);
			
			mMessageLayout = top.findViewById(R.id.share_list_message_layout);
			mMessageLayout.setOnClickListener(this);
			mAvatar = (ImageViewEx) top.findViewById(R.id.share_list_headview);
			mAvatar.setOnClickListener(this);
			mUserNameText = (TextView) top.findViewById(R.id.share_list_name);
			
			mFooterView = getLayoutInflater().inflate(R.layout.sharelist_footer_view, null);
			mLoadingText = (TextView) mFooterView.findViewById(R.id.pull_to_loading_text);
			mLoadingProgress = (ProgressBar) mFooterView.findViewById(R.id.progress);
			// The pull-down frame gets this activity as its RefreshListener, which routes drags to
			// onScroll(float).
			mPulldownView = (ListViewFrameLayout) findViewById(R.id.pulldown_view);
			mPulldownView.setRefreshListioner(this);
			mListView = (AsyncListView) findViewById(R.id.list_listview);
			mListView.setOnItemClickListener(this);
			mListView.setOnScrollListener(this);
			mListView.addHeaderView(top);
			mListView.addFooterView(mFooterView);
			// Hidden until freshView shows it.
			mListView.setVisibility(View.GONE);
			frameLayout = (FrameLayout) findViewById(R.id.progressLayout);
			mText = (ImageView) findViewById(R.id.share_text); // 文字图片
			mText.setOnClickListener(this);
			mVoice = (ImageView) findViewById(R.id.share_voice);
			mVoice.setOnClickListener(this);
			mCamera = (ImageView) findViewById(R.id.share_camera);
			mCamera.setOnClickListener(this);
			mVideo = (ImageView) findViewById(R.id.share_video);
			mVideo.setOnClickListener(this);
			mCheckin = (ImageView) findViewById(R.id.share_checkin);
			mCheckin.setOnClickListener(this);
			bubble = (RelativeLayout) findViewById(R.id.bubble);
			toggleImage = (ImageView) findViewById(R.id.toggle_image);
			animationBubbleIn = AnimationUtils.loadAnimation(this,R.anim.bubble_in);
			animationBubbleOut = AnimationUtils.loadAnimation(this,R.anim.bubble_out);
			toggleImage.setOnClickListener(this);

			animationMessage = AnimationUtils.loadAnimation(mContext,R.anim.message_out);
			mAnimationFlush = AnimationUtils.loadAnimation(mContext,R.anim.refresh_rotate);
		}
	}
	
	/**
	 * For loading more, onScrollStateChanged passes the last topic id, mPageSize, true, 0 and 0.
	 */
	abstract void request(long start_tid, int page_size, Boolean isMater,int crowd_type, long mTime);

	protected void setFootViewVisible() {
		mFooterView.setVisibility(View.VISIBLE);
		mLoadingText.setVisibility(View.VISIBLE);
		mLoadingProgress.setVisibility(View.VISIBLE);
	}

	public void setFootViewGone() {

		mFooterView.setVisibility(View.GONE);
		mLoadingText.setVisibility(View.GONE);
		mLoadingProgress.setVisibility(View.GONE);
	}
	
	protected void setListAdapter() {
		// Built over mTopicList, so after changing that list callers call notifyDataSetChanged.
		mAdapter = new ShareAdapter(this, mTopicList, 1);
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * If a fetched topic shares a share id with a listed one, that entry is replaced and the
	 * remaining fetched topics go in after it. Otherwise, leading local entries are stripped,
	 * fetched topics are added on top, and local topics are prepended again. Null or empty input
	 * changes nothing and does not notify the adapter.
	 */
	public void notifyTopic(List<Topic> mNewTopicList) {
		if (mNewTopicList != null && mNewTopicList.size() > 0) {

			int location = getLocation(mTopicList, mNewTopicList);
			if (location >= 0) {
				int size = mNewTopicList.size();
				// Going last to first with a fixed location + 1 keeps fetched order: at location
				// 2, [A, B] inserts B at 3, then A at 3, giving A, B.
				for (int i = size - 1; i >= 0; i--) {
					Topic topic = mNewTopicList.get(i);
					addTopic(mTopicList, topic, location + 1);
				}
			} else {
				// 未找到位置时，删除顶部所有离线的缓存数据
				for (; mTopicList.size() > 0 && mTopicList.get(0).getTopicId() <= 0;) {
					mTopicList.remove(0);
				}
				int size = mNewTopicList.size();
				// Last to first again, because addNewTopic puts each new topic at index 0, so the
				// first fetched topic ends up on top.
				for (int i = size - 1; i >= 0; i--) {
					Topic topic = mNewTopicList.get(i);
					addNewTopic(mTopicList, topic);
				}

				// 检查不包含离线数据的缓存
				List<Topic> mOfflineTopics = getOfflineFromLocal();
				addOfflineTopic(mOfflineTopics);
			}

			mAdapter.notifyDataSetChanged();
		}
	}

	public abstract void setNoneVisible();
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 22: // 视频文件
			// Only request code 22 is handled, and a cancelled or data-less result is ignored;
			// encodeVideo's return value is unused.
			if (data != null && resultCode != RESULT_CANCELED) {
				Uri uri = data.getData();
				encodeVideo(uri);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_list_main_title:
			// Scrolls to the top only when there are topics; the tap is logged either way.
			if (mTopicList != null && mTopicList.size() > 0) {
				mListView.setSelection(0);
			}
			HupanUserLogTrack.recordEvent(getString(R.string.LogStat_CrossBar), this);
			break;
		case R.id.share_list_refresh:
			HupanUserLogTrack.recordEvent(getString(R.string.LogStat_RefreshCircle), this);
			// Without a network the tap is only logged, and no toast is shown.
			if (NetworkUtil.isNetworkAvailable(this)) {
				refresh();
			}
			break;
		case R.id.share_video:
			// The video chooser opens only when the SD card is mounted and not full; each failure
			// shows its own toast.
			if (!FileUtils.isSdCardMounted()) {
				Toast.makeText(mContext,mContext.getString(R.string.please_insert_sdcard),Toast.LENGTH_SHORT).show();
			} else if (FileUtils.isSdCardFull()) {
				Toast.makeText(mContext,mContext.getString(R.string.storage_is_full),Toast.LENGTH_SHORT).show();
			} else {
				HupanUserLogTrack.recordEvent(getString(R.string.LogStat_Video), this);
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.select_vedio))
						.setItems(R.array.choose_video,new VideoSourceDialogListener(this)).show();
			}
			break;
		case R.id.share_checkin:
			// 签到：地图选点，地图Key被拒时用列表选点
			Intent checkin = new Intent(this, HupanApplication.getInstance().m_bKeyRight
					? CheckinBemapActivity.class : CheckinNomapActivity.class);
			// HupanApplication's m_bKeyRight chooses the map or list check-in screen; both get
			// type 1 and the crowd type.
			checkin.putExtra("type", 1);
			checkin.putExtra("crowd_type", mCrowdType);
			startActivity(checkin);
			break;
		case R.id.toggle_image:
			HupanUserLogTrack.recordEvent(getString(R.string.LogStat_ReleaseEntrance), this);
			bubbleAnim();
			break;
		case R.id.share_list_message_layout:
			startMessage();
			break;
		case R.id.share_list_headview:
			Intent homepageIntent = new Intent(ShareListBaseActivity.this,HomePageActivity.class);
			startActivity(homepageIntent);
			break;
		default:
			break;
		}

	}

	
	protected abstract void refresh();

	@Override
	public void onComplete() {
		// Resetting to zero makes the next drag seed again from the layout height; the cover
		// returns to the share_list_cover_length dimension.
		coverHeight = 0;

		RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) mHeadBgImage.getLayoutParams();
		llp.height = getResources().getDimensionPixelSize(R.dimen.share_list_cover_length);
		mHeadBgImage.setLayoutParams(llp);
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Removes the header offset; a footer click gives position == size and is filtered out.
		position = position - mListView.getHeaderViewsCount();
		if (position >= 0 && position < mTopicList.size()) {
			Topic topic = mTopicList.get(position);
			if (topic != null) {
				Intent intent = new Intent(this, ShareDetailsActivity.class);
				// Local topics also pass their share id, since their topic id is not a server id;
				// topic_id is always sent. Request code 2.
				if (topic.getTopicId() <= 0) {
					intent.putExtra("share_id",topic.getShareId());
				}
				intent.putExtra("topic_id",topic.getTopicId());
				startActivityForResult(intent,2);
			}
		}
	}

	public void onLoadMore() {

	}

	@Override
	protected void onPause() {
		// Collapses the button bubble on pause if it is open, using BubbleCollapseListener.
		if (isExpand) {
			animationBubbleIn.setAnimationListener(new BubbleCollapseListener(this));
			bubble.startAnimation(animationBubbleIn);
		}
		super.onPause();
	}

	public void onRefresh() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the new-message flag on each resume.
		requestMessage();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes header and footer. For example, first 20, visible 9, total 30
		// gives 29 >= 29, so isEnd is set.
		if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
			isEnd = true;
		} else {
			isEnd = false;
		}
	}

	public void requestMessage() {
		// Reads "new_message" (default false) from the private "hupan" preferences and shows or
		// hides the message bar to match.
		SharedPreferences sPref = getSharedPreferences("hupan",
				Context.MODE_PRIVATE);
		boolean isNewMessage = sPref
				.getBoolean("new_message", false);
		if (isNewMessage) {
			mMessageLayout.setVisibility(View.VISIBLE);
		} else {
			mMessageLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 背景图片区域响应在listview上面的滑动
	 */
	@Override
	public boolean onScroll(float distanceY) {
		// Subtracting distanceY means a negative distance (pulling down) grows coverHeight. It
		// keeps accumulating even when the layout is not resized. Returns true only once the
		// image's full scaled height is reached.
		RelativeLayout.LayoutParams headBgLayout = (RelativeLayout.LayoutParams) mHeadBgImage.getLayoutParams();
		if (coverHeight == 0) {
			coverHeight = headBgLayout.height - (int) distanceY;
		} else {
			coverHeight -= (int) distanceY;
		}
		Drawable drawable = mHeadBgImage.getDrawable();
		// coverHeight has already been updated, so a missing image still changes later sums.
		if (drawable == null) {
			return false;
		}
		int minCoverHeight = 0;

		// The drawable must be a BitmapDrawable, or this cast throws ClassCastException.
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		int viewWidth = mHeadBgImage.getWidth();

		// set height by scale;
		int imgWidth = bitmap.getWidth();
		int imgHeight = bitmap.getHeight();

		// Integer maths: a 720-pixel-wide view with a 640×480 bitmap gives 720 × 480 / 640 = 540.
		// A coverHeight of 560 then returns true without resizing.
		minCoverHeight = viewWidth * imgHeight / imgWidth;
		if (coverHeight >= minCoverHeight) { // 已达到图片按比例缩放后的完整高度
			return true;
		} else if (coverHeight <= getResources().getDimensionPixelSize(R.dimen.share_list_cover_length)
				&& distanceY > 0) {
			return false;
		} else {
			headBgLayout.height = coverHeight;
			mHeadBgImage.setLayoutParams(headBgLayout);
		}
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (isEnd) {

			// 0 is AbsListView.SCROLL_STATE_IDLE, so loading waits until the list settles at the
			// end.
			if (isLoadMore && !isLoading && scrollState == 0) {
				isLoading = true;
				long start_tid = 0;
				int size = mTopicList.size();
				if (size > 0) {
					// The last topic's id is the paging cursor; a local entry's id of zero or
					// below is sent as 0.
					start_tid = mTopicList.get(size - 1).getTopicId();
					if (start_tid <= 0) {
						start_tid = 0;
					}

					if (NetworkUtil.isNetworkAvailable(this)) {
						setFootViewVisible();
						mLoadingText.setText(R.string.pull_to_refresh_refreshing_label);
						request(start_tid, mPageSize, true, 0, 0);
						HupanUserLogTrack.recordEvent(getString(R.string.LogStat_RefreshMemory),this);
					} else {
						// Clearing the flag lets a later idle scroll try again.
						isLoading = false;
					}
				}
			}
		}

		// 滚动时收起按钮区域
		if (isExpand) {
			// Any scroll state change collapses an open bubble.
			animationBubbleIn.setAnimationListener(new BubbleCollapseAnimListener(this));
			bubble.startAnimation(animationBubbleIn);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes rows only when returning from a stop, after the list has been built.
		if (mAdapter != null && mListView != null && isActivityStoped) {
			mAdapter.notifyDataSetChanged();
		}
		isActivityStoped = false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		isActivityStoped = true;
	}
	
	/**
	 * 合并更新的数据与缓存的离线数据， 删除缓存中已成功上传的数据
	 */
	protected void removeRepeatOffline(List<Topic> offlineTopicList,List<Topic> mGroupedAdapterList) {

		// Each offline topic whose client second matches a grouped topic is dropped from the list
		// and its OfflineTopic row is deleted by _id = share id; i steps back so the shifted
		// element is checked. Survivors are prepended. An empty offline list changes nothing.
		if (offlineTopicList.size() > 0) {
			int size = mGroupedAdapterList.size();
			for (int i = 0; i < offlineTopicList.size(); i++) {
				Topic offlineTopic = offlineTopicList.get(i);
				for (int j = 0; j < size; j++) {
					Topic topic = mGroupedAdapterList.get(j);
					if ((offlineTopic.getClient_time() / 1000) == (topic.getClient_time() / 1000)) {

						offlineTopicList.remove(i);
						DatabaseManager.getInstance().delete(OfflineTopic.class, "_id =" + offlineTopic.getShareId(), null);
						i--;
						break;
					}
				}
			}
			mGroupedAdapterList.addAll(0, offlineTopicList);
		}
	}
}
