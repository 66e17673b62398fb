/*
 * Shows one shared topic with its sub-topics and its comment list. The topic is read from the
 * local database, either by server topic id or, for a share not yet uploaded, by offline share id,
 * and a ConversationHandler request may then refresh it over the network. onCreate binds the
 * header views, registers a local receiver for offline and upload-success broadcasts, and then
 * runs init() followed by initComponents(). initComponents fills mTopicDetails, mTopicList and
 * mComments, and initLayout builds the CommentAdapter over those same list objects, so public
 * callbacks such as handleUploadTopic or deleteSubTopicSuccess change the lists and then notify
 * the adapter. Leaving through backAction writes the topic back to the database and broadcasts an
 * update, while topicDeleteSuccess removes cached media and broadcasts a delete.
 */
package com.taobao.hupan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilia.android.activity.BaseActivityManager;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.image.ImageUtil;
import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.R;
import com.taobao.hupan.adapter.CommentAdapter;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.logtrack.HupanUserLogTrack;
import com.taobao.hupan.model.Comment;
import com.taobao.hupan.model.OfflineTopic;
import com.taobao.hupan.model.Topic;
import com.taobao.hupan.model.TopicLocation;
import com.taobao.hupan.model.User;
import com.taobao.hupan.touchimage.ImageDetailActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import unnamed.RequestParams;
import unnamed.DiskCache;
import unnamed.DataDirectory;
import unnamed.FileUtils;
import unnamed.NetworkUtil;
import unnamed.EmptyDetailsDialogListener;
import unnamed.DeleteCommentConfirmListener;
import unnamed.TopicContextMenuCreator;
import unnamed.TopicLongClickListener;
import unnamed.DeleteTopicConfirmListener;
import unnamed.CommentPostCallback;
import unnamed.CommentListCallback;
import unnamed.DeleteTopicCallback;
import unnamed.ShareDetailsReceiver;
import unnamed.FavoriteHandler;
import unnamed.ConversationHandler;
import unnamed.LoadHistoryListener;
import unnamed.ReplyCommentListener;
import unnamed.ImagePickerHelper;
import unnamed.TopicUtils;
import unnamed.OfflineTopicManager;
import unnamed.SpannableTextUtils;
import unnamed.TimeFormatUtil;

/**
 * 详情页Activity
 * 
 */
public class ShareDetailsActivity extends CommentBarActivity implements View.OnClickListener, LoadHistoryListener,
    ReplyCommentListener {

  /**
   * Created only in initLayout, so it stays null when no topic could be loaded; onStart checks it
   * for null before using it.
   */
  public CommentAdapter mAdapter;
  /**
   * Read from the "topic_id" extra. Zero means an offline share without a server id, loaded by
   * "share_id" instead; handleUploadTopic replaces it once the upload matches.
   */
  public long mTopicId;
  /**
   * Its position 0 is the header view added in onCreate, so comment rows follow the header in list
   * positions.
   */
  public ListView mListView;

  // 话题
  public ArrayList<Topic> mTopicList = new ArrayList<Topic>();
  // 评论
  public List<Comment> mComments = new ArrayList<Comment>();

  /**
   * Set by initComponents and replaced by handleUploadTopic. initLayout, afterInitLayout and
   * topicDeleteSuccess dereference it without a check, so they need it to be loaded first.
   */
  public Topic mTopicDetails; // 可能为null
  /**
   * Sent as "pageSize" with each comment page request made by request().
   */
  public int mPageSize = 10;// item个数
  /**
   * Start id of the latest history request. It is taken from mComments index 1 because index 0
   * holds the null history placeholder.
   */
  private long curCommentId;
  /**
   * Set to true only when initComponents could build the UI from locally stored data, before any
   * network reply.
   */
  public boolean hasInit = false; // 有无初始化ui，初始化是用本地数据初始化
  /**
   * The optional "comment_id" extra. It is added to the ConversationHandler request only when it
   * is non-zero.
   */
  public long mCommentFromId;
  /**
   * Filled together with mDeleteParentId by setCommentId.
   */
  public long mDeleteCommentId;
  public long mDeleteParentId;
  /**
   * Context-menu item ids. onContextItemSelected handles only MENU_DELETE, and every other id goes
   * to super.
   */
  public final static int MENU_DELETE = 1;
  public final static int MENU_CANCEL = 2;
  /**
   * Dialog id that onCreateDialog recognises; any other id yields a null dialog.
   */
  public final static int DELETE_COMMENT = 16;
  /**
   * -1 means no scroll. Any other value is passed to setSelection once the comments are shown.
   */
  public int mCommentPosition = -1;
  /**
   * Comment count shown by setCommentNum, taken from the topic's comment number.
   */
  public int mCommentNumber;
  /**
   * Values for mLoadingMode. onLoadHistory stores LOAD_HISTORY after it starts a "pre" request.
   */
  static final int LOAD_HISTORY = 3;// 历史
  static final int LOAD_MORE = 4;// 加载更多评论

  /**
   * Set in onStop and cleared in onStart, so the adapter is refreshed only when the activity comes
   * back from a real stop.
   */
  private boolean isActivityStoped = false;
  public int mLoadingMode;
  public boolean isLoading = false;
  /**
   * When above zero, a null entry sits at mComments index 0 and the adapter is told the count.
   */
  public int mOldDataNum;// 旧数据条数
  /**
   * While true, sending, deleting and favoriting are all refused in onClick.
   */
  public boolean mIsTopicDelete = false; // 动态是否被删除
  public long mCommentTopicId; // 评论的话题id
  public int deletePosition;
  public String commentText;
  /**
   * Read in backAction together with isMeExists to decide whether the current user's id is added
   * to or removed from the topic's discussion user ids.
   */
  public int meCommentNum = 0; // 详情页动态的修改下，看是否还有包含“我”的新回复
  public boolean isMeExists; // 详情页之前是否有“我”

  /**
   * The append button refuses once mTopicList.size() + 1 >= 20. With 18 sub-topics one more may be
   * added, and with 19 a toast is shown instead.
   */
  private final static int TOPIC_MAX_LIMIT = 20; // 话题增加图片的最大值，包括主话题和子话题

  // 离线分享和上传成功的广播Receiver
  private ShareDetailsReceiver mBroadcast;

  // 输入的view
  private ViewGroup mCommentBar;

  private ImageButton mBackBtn;
  LinearLayout mCommentNumlayout;
  TextView mCommentNum;
  private ImageView mDelete;
  /**
   * Made visible only for topics that have a server id above zero.
   */
  private ImageView favoriteIcon;

  /**
   * Hidden until showAppendTopicIcon runs for the current user's own topic.
   */
  private ImageView mAppendIcon;

  // 话题的view部分
  private View mHeaderContentView;
  private TextView shareTime;
  private ImageViewEx mUserAvatar;
  private RelativeLayout mMapViewLayout;
  private ImageViewEx mMapMainView;
  private ImageViewEx mMapAddress;

  private RelativeLayout mMapImageLayout;
  private ImageViewEx mMapImage;

  private ViewGroup mImageLayout; // 图片文字视频相关控件
  private ImageViewEx mImage;// 大图，图片，视频缩略图
  private ImageView mVideoMark;// 视频标记
  private TextView mVideoText;// 视频时长
  private ViewGroup mVideoTextLayout; // 视频时长layout

  private TextView mUsernameText;
  public TextView mTopicText;

  private LinearLayout mRecordLayout; // 声音相关布局
  private TextView mRecordTime; // 声音时长
  private ImageViewEx mRecordStart; // 播放

  private TextView mLocation; // 地址

  public FrameLayout frameLayout;
  public ClipboardManager clipboard;// 剪切板

  /**
   * Set to true before a FavoriteHandler request, and a later favorite click is ignored while it
   * stays true.
   */
  public volatile boolean isLiking;
  /**
   * 0 means not favorited; any other value shows the clicked drawable in initLikeBtn.
   */
  public volatile int like;

  /**
   * Either the current user's avatar or the topic author's avatar. It is passed to MapShowActivity
   * as "taavatar_url".
   */
  private String mTaAvatarUrl;// ta的头像，主要传给地图显示
  private String mImagePath; // 图片路径
  private ImageView shareTypeView; // 分享显示

  /**
   * From the "is_notification" extra. When true, backAction opens ShareListActivity instead of
   * returning to the caller.
   */
  public boolean isNotification; // 是否从通知里启动的

  /**
   * 用话题数据刷新用户名、评论数和列表
   */
  public final void afterInitLayout() {
    // Needs mTopicDetails set and mAdapter already built by initLayout, since both are
    // dereferenced directly.
    String username = mTopicDetails.getUserName();
    mUsernameText.setText(username);
    mCommentNumber = mTopicDetails.getCommentNum();
    mOldDataNum = mTopicDetails.getOldCommentNum();
    // The null entry at index 0 stands for the load-history row, which is why onLoadHistory skips
    // index 0.
    if (mOldDataNum > 0) {
      mComments.add(0, null);
    }
    mAdapter.setOldDataNum(mOldDataNum);
    if (mCommentPosition != -1) {
      mListView.setSelection(mCommentPosition);
    }
    if (mTopicDetails.isImageDelete()) {
      mImageLayout.setVisibility(View.GONE);
    }
    User user = HupanApplication.getInstance().getCurrentUser();
    // The append icon is shown for the current user's own topic of type 0 whose publish value is
    // 2, the branch initLayout treats as multi-image, and that has no video.
    if (mTopicDetails.getUserId() == user.getUserId() && mTopicDetails.getType() == 0
        && mTopicDetails.getTopic_publish() == 2
        && TextUtils.isEmpty(mTopicDetails.getVideoUrl())) {
      showAppendTopicIcon();
    }
    // Updates the list rows first and then refreshes the comment count label.
    mAdapter.notifyDataSetChanged();
    setCommentNum();

  }

  /**
   * 返回键逻辑
   */
  private void backAction() {
    // 通知打进来
    if (isNotification) {
      // Opens ShareListActivity after BaseActivityManager.recycle() and finishes, so back from a
      // notification leads to the list.
      BaseActivityManager.getInstance().recycle();
      startActivity(new Intent(this, ShareListActivity.class));
      finish();
    } else if (mTopicDetails == null) {
      finish();
    } else {
      long[] ids = mTopicDetails.getDiscussUserIds();
      User user = HupanApplication.getInstance().getCurrentUser();
      if (ids != null) {
        int len = ids.length;
        // The discussion ids are adjusted only when the topic holds fewer than 5 of them.
        if (len < 5) {
          // Removes the current user when they were present before but added no reply this visit.
          // For example, ids {7,3,9} with the user 3 give length 2: i=0 copies 7, and at i=1 the
          // match sets moved so ids[2]=9 is copied, giving {7,9}.
          if (isMeExists && meCommentNum == 0) {
            // 减一个id
            long[] newIds = null;
            boolean moved = false;
            // With a single id the result is null rather than an empty array. When the user is the
            // last id, the loop never tests it, and the truncated copy drops it.
            if (len > 1) {
              newIds = new long[len - 1];
              for (int i = 0; i < len - 1; i++) {
                if (ids[i] == user.getUserId()) { // 找到了我
                  moved = true;
                }
                if (moved) {
                  newIds[i] = ids[i + 1];
                } else {
                  newIds[i] = ids[i];
                }
              }
            }
            mTopicDetails.setDiscussUserIds(newIds);
          } else if (!isMeExists && meCommentNum > 0) {
            // 增加一个id
            long[] newIds = null;
            if (len < 5) {
              newIds = new long[len + 1];
              for (int i = 0; i < len; i++) {
                newIds[i] = ids[i];
              }
              newIds[len] = user.getUserId();
            }
            mTopicDetails.setDiscussUserIds(newIds);
          }
        }
      } else {
        // With no ids yet, a reply by the user creates a one-element array holding only their id.
        if (!isMeExists && meCommentNum > 0) {
          long[] newIds = new long[1];
          newIds[0] = user.getUserId();
          mTopicDetails.setDiscussUserIds(newIds);
        }
      }
      TopicUtils.fillUserInfo(mTopicDetails);
      // Image data from the sub-topics is copied into the topic only for the user's own topic or
      // when sub-topics exist.
      if (mTopicDetails.getUserId() == user.getUserId() || mTopicList.size() > 0) {
        TopicUtils.setImages(mTopicDetails, mTopicList);
      }

      // Saves the adjusted topic to the database before the update broadcast goes out.
      updateTopic();

      Intent intent = new Intent("hupan_action_topic_update");
      if (mTopicDetails != null) {
        intent.putExtra("topic", mTopicDetails);
        // like == 0 means the topic is no longer favorited, so the receiver gets "cancle_favorite"
        // and can drop it.
        if (like == 0) {
          intent.putExtra("cancle_favorite", true); // 是否是取消收藏
        }
        setResult(Activity.RESULT_OK, intent);
      }

      // Sent through LocalBroadcastManager, so only receivers registered in this app process get
      // it.
      LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

      // Hides the keyboard bound to the comment field before the activity finishes.
      mImm.hideSoftInputFromInputMethod(mEditText.getWindowToken(), 0);
      finish();
    }
  }

  /**
   * 删除子话题成功后的处理
   * 
   * @param position
   */
  public final void deleteSubTopicSuccess(int position) {
    // Position 0 is the main image. Only its image and text are hidden, and the topic row is
    // rewritten rather than deleted.
    if (position == 0) {
      // 隐藏第一张的话题
      mImageLayout.setVisibility(View.GONE);
      mTopicText.setVisibility(View.GONE);
      updateTopic();
    } else {
      // List positions above 0 map to mTopicList at position - 1.
      Topic topic = mTopicList.get(position - 1);
      if (topic != null) {
        // A share id with no server id marks a local offline row, deleted by _ID in the
        // OfflineTopic table; otherwise the Topic row is deleted by topic_id.
        if (topic.getShareId() > 0L && topic.getTopicId() <= 0L) {
          DatabaseManager.getInstance().delete(OfflineTopic.class, BaseColumns._ID + "=" + topic.getShareId(),
              null);
        } else {
          DatabaseManager.getInstance().delete(Topic.class, "topic_id=" + topic.getTopicId(), null);
        }
        // The index comes from the field deletePosition; the context-menu path passes that same
        // value as position.
        mTopicList.remove(deletePosition - 1);
        mAdapter.notifyDataSetChanged();
      }
      // With no sub-topics left and the main image already hidden, nothing remains to show, so
      // topicDeleteSuccess ends the activity.
      if (mTopicList.size() == 0 && mTopicDetails.isImageDelete()) { // 第一张图片都没显示，子话题也没有，所以把主话题删除
        topicDeleteSuccess();
        // 删除数据库
        if (topic.getShareId() <= 0L && topic.getTopicId() >= 0L) {
          DatabaseManager.getInstance().delete(Topic.class, "topic_id=" + mTopicDetails.getTopicId(), null);
        }
      }
    }
  }

  /**
   * 得到thirdpart topic
   * 
   * @return
   */
  private List<Topic> getOfflineTopics() {
    long id = mTopicDetails.getTopicId();
    // An offline share has no server id yet, so its sub-topics are looked up by its share id
    // instead.
    if (mTopicId == 0L) {
      id = mTopicDetails.getShareId();
    }
    return OfflineTopicManager.getInstance().getOfflineTopics(4, id);
  }

  /**
   * 处理第三方的子图
   * 
   * @param topics
   */
  public final void handleOfflineTopic(Topic[] topics) {
    // Appends the given topics in array order after the existing sub-topics.
    for (Topic topic : topics) {
      mTopicList.add(topic);
    }
    mAdapter.notifyDataSetChanged();
  }

  /**
   * 处理上传后的话题
   * 
   * @param topics
   */
  public final void handleUploadTopic(List<Topic> topics) {
    if (topics != null) {

      // Walks the uploaded topics from last to first. A topic matching the main topic replaces it
      // and its id; one matching a sub-topic replaces it in place; any other is appended.
      for (int i = topics.size() - 1; i >= 0; i--) {
        Topic thirdTopic = topics.get(i);
        if (TopicUtils.isSameTopic(mTopicDetails, thirdTopic)) {
          mTopicDetails = thirdTopic;
          mTopicId = thirdTopic.getTopicId();
          // 刷新图片和评论数
          refreshImage();
          setCommentNum();
        } else {
          boolean isContain = false;
          // The scan does not stop at the first match, so every matching sub-topic entry is
          // replaced.
          for (int j = 0; j < mTopicList.size(); j++) {
            if (TopicUtils.isSameTopic(mTopicList.get(j), thirdTopic)) {
              // 找到offline分享，则替换
              mTopicList.set(j, thirdTopic);
              isContain = true;
            }
          }
          if (!isContain) {
            mTopicList.add(thirdTopic);
          }
        }
      }
    }
    // Runs even when topics is null, so the list is always refreshed.
    mAdapter.notifyDataSetChanged();
  }

  private void initComponents() {
    Intent intent = getIntent();
    // Network state is checked once here, and every later decision in this method uses this
    // snapshot.
    boolean isNetWorkConnected = NetworkUtil.isNetworkAvailable(this);
    mTopicId = intent.getLongExtra("topic_id", 0);
    // With no topic id, the share is loaded from the OfflineTopic table by the "share_id" extra,
    // and its sub-topics by parent_id.
    if (mTopicId == 0) {
      long offline_id = intent.getLongExtra("share_id", 0L);
      OfflineTopic ot = DatabaseManager.getInstance().selectSingle(OfflineTopic.class, null,
          BaseColumns._ID + " = " + offline_id, null, null, null, null, null);
      // A missing row or a row without data ends the activity. The return stops the method before
      // any view is touched.
      if (ot == null || ot.getData() == null) {
        finish();
        return;
      }
      mTopicDetails = TopicUtils.offlineToTopic(ot);

      // 查询子话题
      List<OfflineTopic> list = DatabaseManager.getInstance().select(OfflineTopic.class,
          "parent_id=" + offline_id, null);
      if (list != null) {
        for (OfflineTopic t : list) {
          mTopicList.add(TopicUtils.offlineToTopic(t));
        }
      }
    } else {
      // May give null when the topic is not cached, which leaves the fate of the screen to the
      // network check below.
      mTopicDetails = DatabaseManager.getInstance().selectSingle(Topic.class, null, "topic_id = " + mTopicId,
          null, null, null, null, null);
    }
    // Only topics with a server id read their cached sub-topics by parent_topic_id and then append
    // the offline ones.
    if (mTopicDetails != null && mTopicId != 0) {
      TopicUtils.fillUserInfo(mTopicDetails);
      // 查看数据库已经缓存了些什么，有的话，直接用上
      List<Topic> list = DatabaseManager.getInstance().select(Topic.class, "parent_topic_id=" + mTopicId, null);
      if (list != null) {
        mTopicList.addAll(list);
      }

      // 查询第三方的子话题
      List<Topic> topics = getOfflineTopics();
      if (topics != null) {
        // Offline sub-topics are added in reverse of the order returned.
        for (int i = topics.size() - 1; i >= 0; i--) {
          mTopicList.add(topics.get(i));
        }
      }
    }

    // With nothing cached and no network there is nothing to show, so the activity ends after a
    // toast.
    if (mTopicDetails == null && !isNetWorkConnected) {
      Toast.makeText(this, getString(R.string.network_null), Toast.LENGTH_SHORT).show();
      finish();
    } else {
      if (mTopicDetails != null && mTopicDetails.getTopicId() > 0) {
        // Topics posted by this hard-coded user id get no comment bar.
        if (mTopicDetails.getUserId() == 14003L) { // 该用户的分享不显示评论栏
          mCommentBar.setVisibility(View.GONE);
        }
        favoriteIcon.setVisibility(View.VISIBLE);
      }

      // 没网情况下，读取数据库评论列表
      if (!isNetWorkConnected && mTopicId > 0) { // 没网且话题已经分享成功才读取数据库数据
        List<Comment> comments = DatabaseManager.getInstance().select(Comment.class, null,
            "topic_id=" + mTopicId, null, null, null, "time ASC", null); // 时间升序
        if (comments != null) {
          mComments.addAll(comments);
        }
      }

      frameLayout.setVisibility(View.GONE);

      // The header is built from local data only when a topic was found. Otherwise the screen
      // waits for the network reply.
      if (mTopicDetails != null) {
        hasInit = true;
        initLayout();
      }

      // 如果有网，并且不是离线的分享，或者离线的分享里子topic已经上传完，请求， 离线分享自己还不知道mDetailTopic的id
      if (isNetWorkConnected && mTopicId > 0) {
        if (mTopicList.size() == 0
            || (mTopicList.size() > 0 && mTopicList.get(mTopicList.size() - 1).getTopicId() > 0)) {
          mCommentFromId = getIntent().getLongExtra("comment_id", 0L);
          RequestParams params = new RequestParams();
          if (mCommentFromId != 0) {
            params.put("comment_id", mCommentFromId);
          }
          params.put("show_event", true);
          if (mTopicDetails != null) {
            // last_modified is sent only when a cached topic exists to compare against.
            params.put("last_modified", mTopicDetails.getLastModified());
          }
          new ConversationHandler(this, this).execute(params);
        }
      }
    }
  }

  /**
   * 初始化评论
   */
  public final void initLayout() {

    // The adapter receives mComments and mTopicList themselves, so any later change to those lists
    // appears after notifyDataSetChanged.
    mAdapter = new CommentAdapter(this, mComments, mTopicList);
    mAdapter.setOnLoadHistoryListener(this);
    mAdapter.setReplyCommentListener(this);
    mListView.setAdapter(mAdapter);
    String avatar = mTopicDetails.getAvatarUrl();
    User user = HupanApplication.getInstance().getCurrentUser();
    // For the user's own topic the delete button is shown and the current user's avatar is used,
    // falling back to the topic's avatar when it is empty.
    if (mTopicDetails.getUserId() == user.getUserId()) {
      mDelete.setVisibility(View.VISIBLE);
      avatar = user.getAvatar();
    }
    // Post time is stored in seconds and multiplied by 1000 to give milliseconds for formatting.
    shareTime.setText(TimeFormatUtil.formatTime(mTopicDetails.getPostTime() * 1000L));

    mTaAvatarUrl = TextUtils.isEmpty(avatar) ? mTopicDetails.getAvatarUrl() : avatar;
    mUserAvatar.loadImage(mTaAvatarUrl, HupanApplication.getInstance().getDefaultAvatarBmp());

    String voiceUrl = mTopicDetails.getSoundUrl(); // 声音
    String originImageUrl = mTopicDetails.getOriginImageUrl(); // 图片
    String topicText = mTopicDetails.getText(); // 主题
    if (topicText != null) {
      topicText = topicText.trim();
    }
    String map_url = mTopicDetails.getMap_url(); // 地图url
    TopicLocation location = mTopicDetails.getLocation(); // 地址
    // The publish value picks which media block of the header is filled. Any caption still empty
    // afterwards may receive a default string.
    int type = mTopicDetails.getTopic_publish();

    String videoUrl = mTopicDetails.getVideoUrl(); // 视频url
    switch (type) {
    case 0:
      // In case 0 an image wins over a voice clip; the voice block is used only when there is no
      // image.
      if (!TextUtils.isEmpty(originImageUrl)) { // 有图片
        mImageLayout.setVisibility(View.VISIBLE);
        mImageLayout.setOnClickListener(this);
        ViewGroup layout = (ViewGroup) mHeaderContentView.findViewById(R.id.detail_topic_photo_layout);

        TopicUtils.loadDetailImage(mImage, layout, mTopicDetails.getImage_width(), mTopicDetails.getImage_height(),
            originImageUrl, TopicUtils.getWidthWithMargin(getResources().getDimensionPixelSize(R.dimen.detail_image_left_all)),
            true);
        if (TextUtils.isEmpty(topicText)) {
          topicText = mContext.getResources().getString(R.string.share_picture);
        }

        if (mTopicDetails.getUserId() == user.getUserId() && mTopicDetails.getType() == 0) {
          showAppendTopicIcon();
        }
        break;
      } else if (!TextUtils.isEmpty(voiceUrl)) { // 没图有声音
        mRecordLayout.setVisibility(View.VISIBLE);
        mRecordStart.setOnClickListener(this);
        mRecordTime.setText(TopicUtils.formatVoiceLength(mTopicDetails.getSoundLength()));
        if (TextUtils.isEmpty(topicText)) {
          topicText = mContext.getResources().getString(R.string.share_record);
        }
      }
      break;
    case 1:
      // 地图，现在只显示地图图片
      if (TextUtils.isEmpty(topicText)) {
        topicText = mContext.getResources().getString(R.string.share_address);
      }
      // The map block appears only with a map url. A topic image then replaces the address marker
      // with a small image that opens ImageDetailActivity.
      if (!TextUtils.isEmpty(map_url)) {
        mMapViewLayout.setVisibility(View.VISIBLE);

        TopicUtils.loadDetailImage(mMapMainView, mMapViewLayout, 0, 0, map_url,
            TopicUtils.getWidthWithMargin(getResources().getDimensionPixelSize(R.dimen.detail_map_left_all)), false);
        mMapViewLayout.setOnClickListener(this);

        if (!TextUtils.isEmpty(originImageUrl)) {
          mMapAddress.setVisibility(View.GONE);
          mMapImageLayout.setVisibility(View.VISIBLE);
          mMapImageLayout.setOnClickListener(this);
          TopicUtils.loadImage(mMapImage, originImageUrl);
        } else {
          mMapImageLayout.setVisibility(View.GONE);
          mMapAddress.setVisibility(View.VISIBLE);
        }
      }
      break;
    case 3:
      if (TextUtils.isEmpty(topicText)) {
        if (location != null) {
          topicText = mContext.getResources().getString(R.string.share_address);
        } else {
          // With no text and no location, the caption becomes empty, so the text view is hidden
          // further down.
          topicText = "";
        }
      }
      break;
    case 4:
      if (!TextUtils.isEmpty(voiceUrl)) {
        mRecordLayout.setVisibility(View.VISIBLE);
        mRecordStart.setOnClickListener(this);
        mRecordTime.setText(TopicUtils.formatVoiceLength(mTopicDetails.getSoundLength()));
        if (TextUtils.isEmpty(topicText)) {
          topicText = mContext.getResources().getString(R.string.share_record);
        }
      }
      break;
    case 5:
      if (!TextUtils.isEmpty(videoUrl)) {
        mVideoMark.setVisibility(View.VISIBLE);
        mVideoText.setText(TopicUtils.formatDuration(mTopicDetails.getVideoLength()));
        mVideoTextLayout.setVisibility(View.VISIBLE);
        mImageLayout.setVisibility(View.VISIBLE);
        mImageLayout.setOnClickListener(this);
        ViewGroup layout = (ViewGroup) mHeaderContentView.findViewById(R.id.detail_topic_photo_layout);

        TopicUtils.loadDetailImage(mImage, layout, mTopicDetails.getImage_width(), mTopicDetails.getImage_height(),
            mTopicDetails.getVideoThumb(),
            TopicUtils.getWidthWithMargin(getResources().getDimensionPixelSize(R.dimen.detail_image_left_all)), true);
      }
      break;
    case 2:
      // Case 2 prefers the video thumbnail. The image is used only when it exists and has not been
      // deleted.
      if (!TextUtils.isEmpty(videoUrl)) { // 多图里的视频
        mVideoMark.setVisibility(View.VISIBLE);
        mVideoText.setText(TopicUtils.formatDuration(mTopicDetails.getVideoLength()));
        mVideoTextLayout.setVisibility(View.VISIBLE);
        mImageLayout.setVisibility(View.VISIBLE);
        mImageLayout.setOnClickListener(this);
        ViewGroup layout = (ViewGroup) mHeaderContentView.findViewById(R.id.detail_topic_photo_layout);

        TopicUtils.loadDetailImage(mImage, layout, mTopicDetails.getImage_width(), mTopicDetails.getImage_height(),
            mTopicDetails.getVideoThumb(),
            TopicUtils.getWidthWithMargin(getResources().getDimensionPixelSize(R.dimen.detail_image_left_all)), true);
        break;
      } else if (!TextUtils.isEmpty(originImageUrl) && !mTopicDetails.isImageDelete()) {
        mImageLayout.setVisibility(View.VISIBLE);
        mImageLayout.setOnClickListener(this);
        refreshImage();
        if (mTopicDetails.getUserId() == user.getUserId()) {
          // Only the owner gets the context menu on the image, which leads to the delete item in
          // onContextItemSelected.
          mImageLayout.setOnCreateContextMenuListener(new TopicContextMenuCreator(this));
        }
        if (mTopicDetails.getUserId() == user.getUserId() && mTopicDetails.getType() == 0) {
          showAppendTopicIcon();
        }
      }

      break;
    default:
      break;
    }

    // A location also supplies a default caption, and the address line it shows opens the map
    // through startMap(false).
    if (location != null) {
      if (TextUtils.isEmpty(topicText)) {
        topicText = mContext.getResources().getString(R.string.share_address);
      }
      String address = location.getAddress();
      if (!TextUtils.isEmpty(address)) {
        mLocation.setVisibility(View.VISIBLE);
        mLocation.setText(address);
      }
    }

    // Non-empty captions become spannable text with a long-click listener; empty ones hide the
    // text view.
    if (!TextUtils.isEmpty(topicText)) {
      mTopicText.setText(SpannableTextUtils.buildCommentText(mContext, null, null, topicText, mContext.getResources()
          .getDimensionPixelSize(R.dimen.share_list_text_size), 0, 0, Color.BLACK));
      mTopicText.setOnLongClickListener(new TopicLongClickListener(this));
    } else {
      mTopicText.setVisibility(View.GONE);
    }

    String username = mTopicDetails.getUserName();

    mUsernameText.setText(username);
    like = mTopicDetails.getLike();
    initLikeBtn(like);
    mCommentNumber = mTopicDetails.getCommentNum();
    // The history placeholder is added here only when cached comments exist, which happens only in
    // the offline case.
    if (mComments != null && mComments.size() > 0) {
      mOldDataNum = mTopicDetails.getOldCommentNum();
      if (mOldDataNum > 0) {
        mComments.add(0, null);
      }
      mAdapter.setOldDataNum(mOldDataNum);
      if (mCommentPosition != -1) {
        mListView.setSelection(mCommentPosition);
      }
    }
    mAdapter.notifyDataSetChanged();
    setCommentNum();
    int privateLevel = mTopicDetails.getPrivateLevel();
    int shareType = mTopicDetails.getCrowdType();
    showShareType(shareType, privateLevel);
    // A deleted topic loses its delete button. Otherwise topics with a server id show the favorite
    // icon.
    if (mIsTopicDelete) { // 动态被删除，隐藏删除按钮
      mDelete.setVisibility(View.GONE);
    } else if (mTopicDetails.getTopicId() > 0) {
      favoriteIcon.setVisibility(View.VISIBLE);
    }
    findViewById(R.id.comment_bar_main).setVisibility(View.VISIBLE);
  }

  public final void initLikeBtn(int isLike) {
    // 0 shows the normal favorite drawable and any other value the clicked one.
    if (isLike == 0) {
      // 灰色收藏
      favoriteIcon.setImageDrawable(getResources().getDrawable(R.drawable.favorite_icon_normal));
    } else {
      // 红色收藏
      favoriteIcon.setImageDrawable(getResources().getDrawable(R.drawable.favorite_icon_click));
    }
  }

  private void refreshImage() {
    // Reloads the header image from the topic's current url and size. It is used after the main
    // image changes, such as an upload or a promoted sub-topic.
    ViewGroup layout = (ViewGroup) mHeaderContentView.findViewById(R.id.detail_topic_photo_layout);
    TopicUtils.loadDetailImage(mImage, layout, mTopicDetails.getImage_width(), mTopicDetails.getImage_height(),
        mTopicDetails.getOriginImageUrl(),
        TopicUtils.getWidthWithMargin(getResources().getDimensionPixelSize(R.dimen.detail_image_left_all)), true);
  }

  /**
   * 请求comment
   * 
   * @param startId
   * @param order
   */
  private void request(long startId, String order) {
    // The order is "pre" for history. start_id is the comment to page from, and
    // CommentListCallback handles the reply.
    RequestParams params = new RequestParams();
    params.put("order", order);
    params.put("show_event", true);
    params.put("start_id", startId);
    params.put("pageSize", mPageSize);
    new CommentListCallback(this, this).execute(params);
  }

  /**
   * 显示评论的条数
   */
  public final void setCommentNum() {

    if (mTopicDetails != null) {
      // Three label states: a share with no server id shows waiting text with no icon, zero
      // comments show only an icon, and otherwise a count with an icon. For example, 3 comments
      // give " 3".
      if (mTopicDetails.getShareId() > 0l && mTopicDetails.getTopicId() == 0l) { // 没有分享成功
        mCommentNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mCommentNum.setVisibility(View.VISIBLE);
        mCommentNum.setText(mContext.getString(R.string.wait_for_upload));
      } else if (mCommentNumber == 0) {
        mCommentNum.setText(null);
        mCommentNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_list_comment_no_icon, 0, 0, 0);
      } else {
        mCommentNum.setVisibility(View.VISIBLE);
        mCommentNum.setText(" " + String.valueOf(mCommentNumber));
        mCommentNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_list_comment_num_icon, 0, 0, 0);
      }

    }
  }

  /**
   * 显示追加图片的按钮
   */
  private void showAppendTopicIcon() {
    // The divider next to the append icon is shown with it.
    mAppendIcon.setVisibility(View.VISIBLE);
    findViewById(R.id.detail_title_devide).setVisibility(View.VISIBLE);
  }

  private void showShareType(int crowdType, int privateLevel) {
    // The crowd type wins over privateLevel. For example, crowdType 0 with privateLevel 2 gives
    // share_type_me, and privateLevel 3 falls through to share_type_all.
    if (crowdType == 1) {
      shareTypeView.setBackgroundDrawable(null);
      shareTypeView.setBackgroundDrawable(getResources().getDrawable(R.drawable.share_type_family_bg));
    } else if (crowdType == 2) {
      shareTypeView.setBackgroundDrawable(null);
      shareTypeView.setBackgroundDrawable(getResources().getDrawable(R.drawable.share_type_lover_bg));
    } else if (privateLevel == 0) {
      shareTypeView.setBackgroundDrawable(null);
      shareTypeView.setBackgroundDrawable(getResources().getDrawable(R.drawable.share_type_specify_bg));
    } else if (privateLevel == 2) {
      shareTypeView.setBackgroundDrawable(null);
      shareTypeView.setBackgroundDrawable(getResources().getDrawable(R.drawable.share_type_me));
    } else {
      shareTypeView.setBackgroundDrawable(null);
      shareTypeView.setBackgroundDrawable(getResources().getDrawable(R.drawable.share_type_all));
    }
  }

  /**
   * 开地图
   * 
   * @param hasImage
   */
  private void startMap(boolean hasImage) {
    if (mTopicDetails != null) {
      TopicLocation detailLocation = mTopicDetails.getLocation();
      if (detailLocation != null) {
        double lat = detailLocation.getLatitude();
        double lon = detailLocation.getLongitude();
        // A zero latitude or longitude is treated as having no position, so the map does not open.
        if (lat != 0.0 && lon != 0.0) {
          Intent intent = new Intent(this, MapShowActivity.class);
          intent.putExtra("lat", lat);
          intent.putExtra("lon", lon);
          // hasImage adds the topic image as a one-element "urls" array, but only when the url is
          // non-empty.
          if (hasImage) {
            String originImageUrl = mTopicDetails.getOriginImageUrl();
            if (!TextUtils.isEmpty(originImageUrl)) {
              intent.putExtra("urls", new String[] { originImageUrl });
            }
          }
          if (mTaAvatarUrl != null) {
            intent.putExtra("taavatar_url", mTaAvatarUrl);
          }
          startActivity(intent);
        }
      }
    }
  }

  /**
   * 删除话题成功：清理本地缓存文件，返回结果并广播
   */
  public final void topicDeleteSuccess() {
    String originImageUrl = mTopicDetails.getOriginImageUrl();
    String soundUrl = mTopicDetails.getSoundUrl();
    String videoUrl = mTopicDetails.getVideoUrl();
    // Three cached copies of the image are removed: two sized variants and the original.
    if (!TextUtils.isEmpty(originImageUrl)) {
      DiskCache.deleteFile(DiskCache.resolveUrlPath(TopicUtils.toSizedImageUrl(originImageUrl, false)));
      DiskCache.deleteFile(DiskCache.resolveUrlPath(TopicUtils.toSizedImageUrl(originImageUrl, true)));
      DiskCache.deleteFile(DiskCache.resolveUrlPath(originImageUrl));
    }
    if (!TextUtils.isEmpty(soundUrl)) {
      DiskCache.deleteFile(soundUrl);
    }
    if (!TextUtils.isEmpty(videoUrl)) {
      DiskCache.deleteFile(videoUrl);
    }
    // The result carries isDelete with both ids, and the broadcast carries the ids alone, so
    // callers and list screens can both drop the topic.
    Intent intent = new Intent();
    intent.putExtra("isDelete", true);
    intent.putExtra("topic", mTopicDetails);
    intent.putExtra("topic_id", mTopicDetails.getTopicId());
    intent.putExtra("share_id", mTopicDetails.getShareId());
    setResult(Activity.RESULT_OK, intent);
    Intent deleteIntent = new Intent("hupan_action_topic_delete");
    deleteIntent.putExtra("topic_id", mTopicDetails.getTopicId());
    deleteIntent.putExtra("share_id", mTopicDetails.getShareId());
    LocalBroadcastManager.getInstance(this).sendBroadcast(deleteIntent);
    finish();
  }

  /**
   * 把话题写回数据库
   */
  public final void updateTopic() {
    // Only topics with a server id that are not marked deleted are written; replace inserts the
    // row or overwrites it.
    if (mTopicDetails != null && mTopicId > 0 && !mTopicDetails.isDelete()) {
      DatabaseManager.getInstance().replace(Topic.class, mTopicDetails.getContentValues());
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Result code 0 is Activity.RESULT_CANCELED, so a cancelled pick does nothing, and super is
    // not called in that case.
    if (resultCode != 0) {
      switch (requestCode) {
      // Request 20 takes the chosen path from ImagePickerHelper and passes its orientation along
      // with the topic ids to ImageFilterActivity.
      case 20:
        mImagePath = ImagePickerHelper.getInstance().getSelectedPath();
        if (!TextUtils.isEmpty(mImagePath)) {
          int imageOrientation = ImageUtil.getOrientation(mImagePath, null, null);
          Bitmap bitmap = ImageUtil.compressFileToBitmapThumb(mImagePath);
          if (bitmap != null) {
            bitmap.recycle();
          }
          Intent intent = new Intent(this, ImageFilterActivity.class);
          intent.putExtra("image_path", mImagePath);
          intent.putExtra("type", 2);
          intent.putExtra("topic_id", mTopicDetails.getTopicId());
          intent.putExtra("offline_id", mTopicDetails.getShareId());
          intent.putExtra("crowd_type", mTopicDetails.getCrowdType());
          intent.putExtra("image_orientation", imageOrientation);

          startActivity(intent);
        }
        break;
      case 21:
        // Request 21 reads the picked Uri and passes a new .jpg path with it. A null Uri returns
        // without calling super.
        Uri uri = data.getData();
        if (uri != null) {
          mImagePath = DataDirectory.createFilePath(".jpg");

          Intent intent = new Intent(this, ImageFilterActivity.class);
          intent.putExtra("image_path", mImagePath);
          intent.putExtra("type", 2);
          intent.putExtra("uri", uri);
          intent.putExtra("topic_id", mTopicDetails.getTopicId());
          intent.putExtra("offline_id", mTopicDetails.getShareId());
          intent.putExtra("crowd_type", mTopicDetails.getCrowdType());
          startActivity(intent);
        } else {
          return;
        }
        break;
      }
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onBackPressed() {
    // An open smiley panel is closed first, and back leaves the screen only when the panel is
    // already hidden.
    if (smilyScroller != null && smilyScroller.getVisibility() == View.VISIBLE) {
      isEditText = true;
      showSmilyVisible(View.GONE);
    } else {
      backAction();
    }
  }

  @Override
  public void onClick(View v) {
    // The superclass handles its own comment-bar clicks first, then this switch handles the rest.
    super.onClick(v);
    switch (v.getId()) {
    case R.id.back_btn:// 返回
      backAction();
      break;
    case R.id.send_btn: // 发送button
      // Checked in this order: deleted topic, no network, not-yet-uploaded share, empty text. Only
      // the exact empty string is refused.
      if (mIsTopicDelete) {
        Toast.makeText(this, getString(R.string.share_detail_cannot_comment), Toast.LENGTH_SHORT).show();
      } else if (!NetworkUtil.isNetworkAvailable(mContext)) {
        Toast.makeText(this, getString(R.string.network_null), Toast.LENGTH_SHORT).show();
      } else if (mTopicDetails.getTopicId() == 0 && mTopicDetails.getShareId() > 0) {
        Toast.makeText(this, getString(R.string.not_comment), Toast.LENGTH_SHORT).show();
      } else {
        commentText = mEditText.getText().toString();
        if ("".equals(commentText)) {
          Toast.makeText(mContext, mContext.getString(R.string.reply_error), Toast.LENGTH_SHORT).show();
        } else {
          // A reply sends the selected comment's id; a plain comment sends 0, so no comment_id is
          // added to the JSON.
          long replyId = 0;
          if (isReply) {
            replyId = mCommentId;
          }
          mEditText.setText("");
          mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
          showSmilyVisible(View.GONE);
          onSendState(replyId, commentText);

        }
      }
      break;
    case R.id.recording_btn: // 语音按钮
      // Without network this only shows a toast; nothing else happens in this method.
      if (!NetworkUtil.isNetworkAvailable(mContext)) { // 只显示不执行
        Toast.makeText(mContext, mContext.getString(R.string.long_press_record), Toast.LENGTH_SHORT).show();
      }
      break;
    case R.id.detail_user_avatar:
      if (HupanApplication.getInstance().getCurrentUser().getUserId() == mTopicDetails.getUserId()) {
        startActivity(new Intent(mContext, HomePageActivity.class));
      } else {
        Intent intent = new Intent(mContext, TAHomePageActivity.class);
        intent.putExtra("user_id", mTopicDetails.getUserId());
        mContext.startActivity(intent);
      }
      break;
    case R.id.topic_detail_append:
      // count tells the picker how many images the topic already has: the main image plus each
      // sub-topic.
      if (mTopicList.size() + 1 >= TOPIC_MAX_LIMIT) {
        Toast.makeText(this, getString(R.string.sorry_to_add_topic), Toast.LENGTH_SHORT).show();
      } else {
        HupanUserLogTrack.recordEvent(getString(R.string.LogStat_MultiPic), this);
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("topic_id", mTopicDetails.getTopicId());
        intent.putExtra("offline_id", mTopicDetails.getShareId());
        intent.putExtra("crowd_type", mTopicDetails.getCrowdType());
        intent.putExtra("count", mTopicList.size() + 1);
        Intent localIntent = new Intent(this, ImageFilterActivity.class);
        localIntent.putExtra("type", 2);
        localIntent.putExtra("topic_id", mTopicDetails.getTopicId());
        localIntent.putExtra("offline_id", mTopicDetails.getShareId());
        localIntent.putExtra("crowd_type", mTopicDetails.getCrowdType());
        // Both intents go to the picker as choices, and each carries the topic id, offline id and
        // crowd type.
        ImagePickerHelper.getInstance().showMultiPicker(this, getString(R.string.choose_picture_dlg_record),
            new Parcelable[] { intent, localIntent });
      }
      break;
    case R.id.topic_detail_delete:
      if (!mIsTopicDelete) {
        new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.topic_delete_confirm))
            .setPositiveButton(R.string.ok_btn, new DeleteTopicConfirmListener(this))
            .setNegativeButton(R.string.cancel_btn, null).show();
      }
      break;
    case R.id.share_type:
      if (mTopicDetails != null) {
        int privateLevel = mTopicDetails.getPrivateLevel();
        int shareType = mTopicDetails.getCrowdType();
        // Crowd types 1 and 2 show a toast. For type 0, privateLevel 3 or 2 shows a toast, and any
        // other level opens the member list, which needs network. Other crowd types do nothing.
        switch (shareType) {
        case 1:
          Toast.makeText(mContext, getString(R.string.detail_family_click), Toast.LENGTH_SHORT).show();
          break;
        case 2:
          Toast.makeText(mContext, getString(R.string.detail_lover_click), Toast.LENGTH_SHORT).show();
          break;
        case 0:
          if (privateLevel == 3) {
            Toast.makeText(mContext, getString(R.string.detail_all_click), Toast.LENGTH_SHORT).show();
          } else if (privateLevel == 2) {
            Toast.makeText(mContext, getString(R.string.detail_me_click), Toast.LENGTH_SHORT).show();
          } else {
            if (NetworkUtil.isNetworkAvailable(this)) {
              Intent localIntent = new Intent(this, ShareMembersActivity.class);
              localIntent.putExtra("topicId", mTopicId);
              localIntent.putExtra("shareId", mTopicDetails.getShareId());
              startActivity(localIntent);
            } else {
              Toast.makeText(mContext, getString(R.string.network_null), Toast.LENGTH_SHORT).show();
            }
          }
          break;
        default:
          break;
        }
      }
      break;
    case R.id.favorite_icon:
      // like == 0 asks for "true", meaning add to favorites; any other value asks for "false".
      if (!isLiking && !mIsTopicDelete) {
        isLiking = true;
        if (like == 0) {
          HupanUserLogTrack.recordEvent(mContext.getString(R.string.LogStat_CollectionBtn), mContext);
        } else {
          HupanUserLogTrack.recordEvent(mContext.getString(R.string.LogStat_CancelCollectionBtn), mContext);
        }
        RequestParams params = new RequestParams();
        params.put("like", "" + (like == 0));
        params.put("PUT", "");
        new FavoriteHandler(this, this).execute(params);
      }
      break;
    case R.id.share_detail_num_layout:
      // Jumps to the row just past the header and sub-topic rows.
      mListView.setSelection(mTopicList.size() + 1);
      break;
    case R.id.detail_topic_record_start: // 播放语音
      String url = mTopicDetails.getSoundUrl();
      int time = mTopicDetails.getSoundLength();
      Intent intent = new Intent(this, RecordPlayActivity.class);
      // Plays only when a sound url exists and the length is above zero.
      if (!TextUtils.isEmpty(url) && time > 0) {
        intent.putExtra("url", url);
        intent.putExtra("length", time);
        startActivity(intent);
      }
      break;
    case R.id.share_detail_mapview_layout:
      startMap(true);
      break;
    case R.id.share_detail_mapview_image_layout:
      String orImageUrl = mTopicDetails.getOriginImageUrl();
      Intent imageIntent = new Intent(mContext, ImageDetailActivity.class);
      imageIntent.putExtra("urls", new String[] { orImageUrl });
      mContext.startActivity(imageIntent);
      break;
    case R.id.detail_topic_photo_view:
      // 支持点击视频
      String videoUrl = mTopicDetails.getVideoUrl();
      // A video opens from its local cached file when that file exists; otherwise
      // VideoDownActivity gets the url. Both need a mounted SD card that is not full.
      if (!TextUtils.isEmpty(videoUrl)) {
        if (!FileUtils.isSdCardMounted()) {
          Toast.makeText(this, getString(R.string.please_insert_sdcard), Toast.LENGTH_SHORT).show();
        } else if (FileUtils.isSdCardFull()) {
          Toast.makeText(this, getString(R.string.storage_is_full), Toast.LENGTH_SHORT).show();
        } else {
          String shortUrl = DiskCache.resolveUrlPath(videoUrl);
          File f = new File(shortUrl);
          if (f.exists()) {
            isStartLock = false; // 开启视频，锁屏失效
            TopicUtils.openVideo(shortUrl, mContext);
          } else {
            Intent videoIntent = new Intent(mContext, VideoDownActivity.class);
            videoIntent.putExtra("url", videoUrl);
            mContext.startActivity(videoIntent);
          }
        }
        break;
      }
      // 点击topic
      int count = mTopicList.size();
      String[] urls = new String[count + 1];
      urls[0] = mTopicDetails.getOriginImageUrl();
      for (int i = 0; i < count; i++) {
        Topic topic = mTopicList.get(i);
        urls[i + 1] = topic.getOriginImageUrl();
      }
      if (urls != null && urls.length > 0) {
        Intent imageDetailIntent = new Intent(mContext, ImageDetailActivity.class);
        imageDetailIntent.putExtra("urls", urls);
        imageDetailIntent.putExtra("position", 0);
        mContext.startActivity(imageDetailIntent);
      }
      break;
    case R.id.detail_topic_location:
      startMap(false);
      break;
    default:
      break;
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case MENU_DELETE:
      if (mTopicDetails != null) {
        // deletePosition 0 is the main image. An offline main with sub-topics promotes the first
        // sub-topic into its place instead of deleting the share.
        if (deletePosition == 0) {
          // 删除更多图片的显示，目前只能删除第一张
          Topic topic = this.mTopicDetails;
          if (topic.getTopicId() <= 0 && topic.getShareId() >= 0) { // 离线分享
            if (mTopicList == null || mTopicList.size() == 0) { // 只有一张图片
              topicDeleteSuccess();
              DatabaseManager.getInstance().delete(OfflineTopic.class,
                  BaseColumns._ID + "=" + mTopicDetails.getShareId(), null);
            } else {
              long _id = mTopicDetails.getShareId(); // 更新
              Topic nextTopic = mTopicList.get(0);
              long subTopicId = nextTopic.getShareId();
              // The promoted sub-topic's row is removed, and its image url is copied into the main
              // offline row. For example, 3 sub-topics leave 2, so imageNum becomes 3.
              Topic subTopic = mTopicList.remove(0);
              DatabaseManager.getInstance().syncDelete(OfflineTopic.class, BaseColumns._ID + "=" + subTopicId, null);

              OfflineTopic offlineTopic = DatabaseManager.getInstance().selectSingle(OfflineTopic.class, null,
                  BaseColumns._ID + " = " + _id, null, null, null, null, null);
              offlineTopic.setImageUrl(subTopic.getOriginImageUrl());
              DatabaseManager.getInstance().syncUpdate(OfflineTopic.class, offlineTopic.getContentValues(),
                  BaseColumns._ID + " = " + _id, null);

              this.mTopicDetails.setImageNum(mTopicList.size() + 1);
              this.mTopicDetails.setOriginImageUrl(subTopic.getOriginImageUrl());
              mAdapter.notifyDataSetChanged();
              refreshImage();
            }
          } else { // 已经上传成功的分享主图
            // An uploaded main image alone deletes the whole topic. With sub-topics,
            // del_parent_only asks to remove just the parent.
            if (mTopicList == null || mTopicList.size() == 0) { // 只有一张图片
              long parentId = topic.getTopicId();
              new DeleteTopicCallback(this, mContext, false, parentId).execute(null);
            } else {
              // 如果有子topic
              RequestParams params = new RequestParams();
              params.put("del_parent_only", true);
              new DeleteTopicCallback(this, mContext, true, topic.getTopicId()).execute(params);
            }
          }
        } else {
          // Offline sub-topics are removed locally; uploaded ones go through DeleteTopicCallback.
          Topic topic = mTopicList.get(deletePosition - 1);
          if (deletePosition <= mTopicList.size()) {
            if (topic.getTopicId() <= 0 && topic.getShareId() >= 0) {
              // 删除离线子话题(离线分享)
              deleteSubTopicSuccess(deletePosition);
            } else { // 删除在线子话题
              new DeleteTopicCallback(this, mContext, true, topic.getTopicId()).execute(null);
            }
          }
        }
        // This break leaves the switch, so a loaded topic returns super's result, and true is
        // returned only when mTopicDetails is null.
        break;
      }
      return true;
    } // switch
    return super.onContextItemSelected(item);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // mContext must be set before any other step, since click handlers and the init path use it.
    mContext = this;
    isNotification = getIntent().getBooleanExtra("is_notification", false);
    setContentView(R.layout.share_details);
    // 剪切板
    clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    // 返回按钮
    mBackBtn = (ImageButton) findViewById(R.id.back_btn);
    mBackBtn.setOnClickListener(this);

    mCommentBar = (ViewGroup) findViewById(R.id.comment_bar_main);

    mAppendIcon = (ImageView) findViewById(R.id.topic_detail_append);
    mAppendIcon.setOnClickListener(this);
    favoriteIcon = (ImageView) findViewById(R.id.favorite_icon);
    favoriteIcon.setOnClickListener(this);
    // 删除(自己的分享才显示)
    mDelete = (ImageView) findViewById(R.id.topic_detail_delete);
    mDelete.setOnClickListener(this);
    // 分享类型
    shareTypeView = (ImageView) findViewById(R.id.share_type);
    shareTypeView.setOnClickListener(this);
    // 分享内容头部
    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The header is inflated without a parent and becomes the list header further down, so its
    // views exist before any data arrives.
    mHeaderContentView = inflater.inflate(R.layout.share_details_content_header, null);

    shareTime = (TextView) mHeaderContentView.findViewById(R.id.share_detail_time);
    mUserAvatar = (ImageViewEx) mHeaderContentView.findViewById(R.id.detail_user_avatar);
    mUserAvatar.setOnClickListener(this);

    mMapViewLayout = (RelativeLayout) mHeaderContentView.findViewById(R.id.share_detail_mapview_layout);
    mMapMainView = (ImageViewEx) mHeaderContentView.findViewById(R.id.share_detail_mapview);
    mMapAddress = (ImageViewEx) mHeaderContentView.findViewById(R.id.share_detail_mapview_address);

    mMapImageLayout = (RelativeLayout) mHeaderContentView.findViewById(R.id.share_detail_mapview_image_layout);
    mMapImage = (ImageViewEx) mHeaderContentView.findViewById(R.id.share_detail_mapview_image);

    mVideoMark = (ImageView) mHeaderContentView.findViewById(R.id.detail_video_mark); // 视频小标记
    mVideoText = (TextView) mHeaderContentView.findViewById(R.id.detail_video_time); // 视频时间
    mVideoTextLayout = (ViewGroup) mHeaderContentView.findViewById(R.id.detail_video_time_layout);

    mUsernameText = (TextView) mHeaderContentView.findViewById(R.id.share_detail_name);
    mTopicText = (TextView) mHeaderContentView.findViewById(R.id.detail_topic_text);

    mRecordLayout = (LinearLayout) mHeaderContentView.findViewById(R.id.detail_share_record_layout);
    mRecordTime = (TextView) mHeaderContentView.findViewById(R.id.detail_topic_record_time); // 录音时间

    mRecordStart = (ImageViewEx) mHeaderContentView.findViewById(R.id.detail_topic_record_start);
    mLocation = (TextView) mHeaderContentView.findViewById(R.id.detail_topic_location);
    mLocation.setOnClickListener(this);
    mImageLayout = (ViewGroup) mHeaderContentView.findViewById(R.id.detail_topic_photo_view);
    mImage = (ImageViewEx) mHeaderContentView.findViewById(R.id.detail_topic_photo);
    mCommentNumlayout = (LinearLayout) mHeaderContentView.findViewById(R.id.share_detail_num_layout);
    mCommentNumlayout.setOnClickListener(this);
    mCommentNum = (TextView) mHeaderContentView.findViewById(R.id.share_detail_comment_num);

    mListView = (ListView) findViewById(R.id.comment_list);
    mListView.addHeaderView(mHeaderContentView);
    frameLayout = (FrameLayout) findViewById(R.id.progressLayout);

    // 广播接收
    mBroadcast = new ShareDetailsReceiver(this, null);
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.taobao.hupan.offline");
    filter.addAction("com.taobao.hupan.uploadsuccess");
    // Registered for the offline and upload-success actions, and unregistered in onDestroy.
    LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcast, filter);

    // init() runs before initComponents, which can finish the activity when no topic is available.
    init();
    initComponents();
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
    // Builds the comment-delete confirmation with separate listeners for confirm and cancel.
    case DELETE_COMMENT:

      dialog = new AlertDialog.Builder(this)
          .setTitle(getString(R.string.comment_delete))
          .setPositiveButton(getString(R.string.ok_btn), new DeleteCommentConfirmListener(this))
          .setNegativeButton(getString(R.string.cancel_btn), new EmptyDetailsDialogListener(this))
          .create();
      break;
    }
    return dialog;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregisters the receiver and clears the field, so a second call does nothing.
    if (mBroadcast != null) {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcast);
      mBroadcast = null;
    }
  }

  @Override
  public void onLoadHistory() {
    // 拉取历史数据
    if (mComments.size() > 1) {
      curCommentId = mComments.get(1).getCommentId();
      request(curCommentId, "pre");
      mLoadingMode = LOAD_HISTORY;
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public void onReplyComment(Comment comment) {
    // The hint and reply flag are set only when isEditText is true. The comment id and topic id
    // are always stored.
    if (isEditText) {
      mEditText.setHint(getString(R.string.reply_who, comment.getUserName()));
      isReply = true;
    }
    mCommentId = comment.getCommentId();
    mCommentTopicId = comment.getComment_topic_id();
    // Scrolls to the comment's stored position, then focuses the field and shows the keyboard.
    mListView.setSelection(comment.getPositon());
    // 弹出输入框
    mEditText.requestFocus();
    mImm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * 发送了评论
   * 
   * @param commentId
   * @param text
   */
  public void onSendState(long commentId, String text) {
    // The text is escaped before it goes inside the quotes. For example, "hi" with commentId 5
    // gives {"data":{"context":"hi","comment_id":5}}.
    text = TopicUtils.escapeJson(text);
    // 数据封装成json再传给后台
    StringBuffer sbf = new StringBuffer();
    sbf.append("{\"data\":{\"context\":\"");
    sbf.append(text);
    sbf.append("\"");
    if (commentId != 0) {
      sbf.append(",\"comment_id\":").append(commentId);
    }
    sbf.append("}}");
    String comment = sbf.toString();
    RequestParams params = new RequestParams();
    params.put("data", comment);
    params.put("source", "2");
    // 请求评论接口..
    new CommentPostCallback(this, this).sendForm(params);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Refreshes rows only when returning from onStop and once the adapter exists.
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

  @Override
  public void sendRecord(int soundLength, String mSoundPath) {
    File file = new File(mSoundPath);
    this.mSoundPath = mSoundPath;
    // A zero length is refused with a toast, and the recorded file is deleted.
    if (soundLength == 0) {
      Toast.makeText(mContext, mContext.getString(R.string.record_short), Toast.LENGTH_SHORT).show();
      if (file.exists()) {
        file.delete();
      }
    } else {
      // 发送录音
      RequestParams params = new RequestParams();
      params.put("data", "{\"data\":{}}");
      // If the file cannot be opened, the stack trace is printed and the request is still sent
      // without the sound.
      try {
        params.put("sound", new File(mSoundPath));
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }
      // 音频名
      params.put("sound_name", FileUtils.getFileName(mSoundPath));
      // 音频长度
      params.put("sound_length", String.valueOf(soundLength));
      params.put("source", "2");
      // 请求评论接口..
      new CommentPostCallback(this, this).sendForm(params);
    }
  }

  /**
   * Stores the comment id and its parent id in mDeleteCommentId and mDeleteParentId for later
   * reads.
   */
  public void setCommentId(long commentId, long parentId) {
    this.mDeleteCommentId = commentId;
    this.mDeleteParentId = parentId;
  }

  public Topic getmTopicDetails() {
    // Returns null when no topic was loaded.
    return mTopicDetails;
  }

}
