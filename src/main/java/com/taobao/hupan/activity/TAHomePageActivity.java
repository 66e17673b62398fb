/*
 * Shows another user's home page: the profile header and that user's topic list, first from the
 * local database and then from the network. onCreate builds the header, and requestInfo loads the
 * cached user and topics before asking the server for a fresh profile. initRelation then picks
 * what the list shows from the relation status: the topic adapter for status 0, otherwise the
 * no-friend adapter. Taps open the avatar viewer, the user's friends or a topic's details. Leaving
 * returns a result carrying the incoming position when isAdd is set, and reopens the share list
 * when the page came from a notification.
 */
package com.taobao.hupan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.obrilia.android.activity.BaseActivityManager;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.R;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.logtrack.HupanUserLogTrack;
import com.taobao.hupan.model.Topic;
import com.taobao.hupan.model.User;
import com.taobao.hupan.touchimage.TouchImageViewActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.NetworkUtil;
import unnamed.NoFriendAdapter;
import unnamed.RequestParams;
import unnamed.TopicListCallback;
import unnamed.UpdateUserRequest;

public class TAHomePageActivity extends SingleBaseActivity {
    /**
     * The user being shown, read from the database in requestInfo and replaced in initFriendInfo;
     * while it is null the avatar and friends taps return early.
     */
    public User mFriendInfo;
    public NoFriendAdapter mNoFriendsAdapter;
    /**
     * When true, leaving by the guide button or the back key sets RESULT_OK with shakePosition as
     * "mPosition".
     */
    public boolean isAdd = false;

    /**
     * True while the list shows the topic adapter mAdapter and false once it shows
     * mNoFriendsAdapter; onItemClick opens topics only while it is true.
     */
    private boolean isSharePersonalInfoAdapter = true;
    private boolean isNotification; // 是否来自通知
    /**
     * Copied from the "mPosition" extra (default -1) and sent back unchanged in the result.
     */
    private int shakePosition;

    @Override
    public void onClick(View view) {
        // Each case handles its own view and then breaks to super.onClick, so the base class still
        // sees every click; the early returns skip super.onClick as well.
        switch (view.getId()) {
            case R.id.home_page_avatar:
                if (mFriendInfo != null) {
                    String[] urls = new String[1];
                    // Only the first entry of this one-element array is passed on, as the "url"
                    // extra.
                    urls[0] = mFriendInfo.getAvatar();

                    if (urls != null && urls.length > 0) {
                        Intent intent = new Intent(mContext, TouchImageViewActivity.class);
                        intent.putExtra("url", urls[0]);
                        startActivity(intent);
                    }

                } else {
                    return;
                }
                break;
            case R.id.home_page_friends:
                if (mFriendInfo != null) {
                    HupanUserLogTrack.recordEvent(getString(R.string.LogStat_FriendsBtn), this);
                    Intent intent = new Intent(this, FriendsActivity.class);
                    // These extras make FriendsActivity list this user's friends; "isSeeFriend"
                    // carries the user's friend flag.
                    intent.putExtra("isFriend", true);
                    intent.putExtra("friendId", mUserId);
                    intent.putExtra("friendName", mFriendInfo.getUserName());
                    intent.putExtra("isSeeFriend", mFriendInfo.getIsFriend());
                    startActivity(intent);
                } else {
                    return;
                }
                break;
            case R.id.home_page_guide:
                // backAction runs first: from a notification it opens the share list and finishes,
                // and the isAdd result is still set after that.
                backAction();
                if (isAdd) {
                    Intent intent = new Intent();
                    intent.putExtra("mPosition", shakePosition);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                break;
        }

        super.onClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before requestInfo, because backAction checks it on every exit path.
        isNotification = getIntent().getBooleanExtra("is_notification", false);

        // The header and the mAvatar and mCover views are set up before requestInfo, because
        // firstInitInfo loads images into them straight away.
        mHeaderView = getLayoutInflater().inflate(R.layout.home_page_header, null);
        mAvatar = (ImageViewEx) mHeaderView.findViewById(R.id.home_page_avatar);
        mAvatar.setOnClickListener(this);
        mCover = (ImageViewEx) mHeaderView.findViewById(R.id.home_page_cover);

        mNoFriendsAdapter = new NoFriendAdapter(this);

        mFriendsBtn.setText(R.string.friends);
        mChooseBtn.setVisibility(View.GONE);

        // The list is set up before requestInfo, whose firstInitList adds cached topics and
        // notifies mAdapter.
        initList();

        requestInfo();

        // At this point mFriendInfo is whatever requestInfo read from the database, and it is null
        // when the user isn't cached.
        if (mFriendInfo != null) {
            mSecondFooterViewText.setText(getString(R.string.join_in_hupan, mFriendInfo.getUserName()));
            refreshCreateTime(mFriendInfo.getCreateTime(), -1);
        }

        if (!NetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(mContext, mContext.getString(R.string.network_null), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 is the header, so the topic is at position - 1; for example, position 3 opens
        // mTopicList.get(2). Positions past the list size are ignored.
        if (isSharePersonalInfoAdapter && position > 0 && position <= mTopicList.size()) {
            Topic topic = mTopicList.get(position - 1);
            Intent intent = new Intent(mContext, ShareDetailsActivity.class);
            intent.putExtra("topic_id", topic.getTopicId());
            intent.putExtra("user_id", topic.getUserId());
            startActivityForResult(intent, 2);
        }
    }

    @Override
    protected void InitInfo() {
        // Fills the header from mFriendInfo, like firstInitInfo, and calls refreshCover even when
        // the cover URL is empty.
        if (mFriendInfo != null) {
            String friendName = mFriendInfo.getUserName();
            mNameText.setText(friendName);
            String photo = mFriendInfo.getAvatar();
            mAvatar.loadImage(photo, HupanApplication.getInstance().getDefaultAvatarBmp());
            refreshCover(mFriendInfo.getCoverUrl());
        }

    }

    @Override
    public void InitRelation(boolean hasList) {
        if (mFriendInfo != null) {
            initRelation(mFriendInfo.getRelationStatus(), hasList);
        }
    }

    /**
     * For user id 14003 only the second footer is shown and the adapter is left alone. Otherwise
     * status 0 shows topics, status 1 shows the no-friend adapter in button state 1, and status 2
     * or any other value shows button state 2. Callers pass isNull as true when topics exist.
     */
    public final void initRelation(int relationStatus, boolean isNull) {
        if (mFriendInfo.getUserId() == 14003L) {
            setSecondFooterViewVisibility(true);
        } else {
            setSecondFooterViewVisibility(false);
            switch (relationStatus) {
                case 0:
                    // mAdapter is set again only when switching back from mNoFriendsAdapter.
                    if (!isSharePersonalInfoAdapter) {
                        mListView.setAdapter(mAdapter);
                    }
                    // The footer shows only when no topics exist; for example, a call with 3
                    // cached topics passes true, so the footer is hidden.
                    setSecondFooterViewVisibility(!isNull);

                    mAdapter.notifyDataSetChanged();

                    isSharePersonalInfoAdapter = true;
                    break;
                case 1:

                    mListView.setAdapter(mNoFriendsAdapter);
                    mNoFriendsAdapter.setButtonState(1);
                    mNoFriendsAdapter.notifyDataSetChanged();

                    isSharePersonalInfoAdapter = false;

                    break;
                case 2:
                    mListView.setAdapter(mNoFriendsAdapter);
                    mNoFriendsAdapter.setButtonState(2);
                    mNoFriendsAdapter.notifyDataSetChanged();

                    isSharePersonalInfoAdapter = false;

                    break;
                default:
                    mListView.setAdapter(mNoFriendsAdapter);
                    mNoFriendsAdapter.setButtonState(2);
                    mNoFriendsAdapter.notifyDataSetChanged();

                    isSharePersonalInfoAdapter = false;

                    break;
            }
        }

    }

    /**
     * Replaces mFriendInfo with the given user and refreshes the header. It requests the first
     * page of topics when none are loaded and the status is 0, then lets initRelation choose the
     * adapter.
     */
    public final void initFriendInfo(User user) {
        mFriendInfo = user;
        if (mFriendInfo != null) {
            String friendName = mFriendInfo.getUserName();
            mNameText.setText(friendName);

            String photo = mFriendInfo.getAvatar();
            mAvatar.loadImage(photo, HupanApplication.getInstance().getDefaultAvatarBmp());

            String coverUrl = mFriendInfo.getCoverUrl();
            // An empty cover URL keeps the cover already shown.
            if (!TextUtils.isEmpty(coverUrl)) {
                refreshCover(coverUrl);
            }

            if (mTopicList != null && mTopicList.size() == 0
                    && mFriendInfo.getRelationStatus() == 0) {
                // Start id 0 with mPageSize asks for the first page, so requestTopic tells the
                // callback this is not a load-more.
                requestTopic(0, mPageSize, false);
            }
            refreshCreateTime(mFriendInfo.getCreateTime(), -1);
        }
        boolean isNull = false;
        // isNull becomes true when mTopicList already holds topics.
        if (!mTopicList.isEmpty()) {
            isNull = true;
        }
        initRelation(mFriendInfo.getRelationStatus(), isNull);
    }

    @Override
    public void updateList(ArrayList<Topic> allList, boolean isAddTopic) {
        // New topics are appended, and the whole batch is written to the database with replace, so
        // the next firstInitList finds them.
        if (allList.size() > 0) {
            mTopicList.addAll(allList);
        }

        DatabaseManager.getInstance().replace(Topic.class, allList);

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        // The footer is hidden only when not in load-more mode, which firstInitList turns on once
        // cached topics exist.
        if (!isLoadMore) {
            setFootViewGone();
        }

    }

    protected void requestInfo() {
        Intent intent = getIntent();
        mUserId = intent.getLongExtra("user_id", 0);
        // A missing or zero "user_id" extra finishes the activity without loading anything.
        if (mUserId == 0) {
            finish();
        } else {
            // 取出用户数据
            mFriendInfo = DatabaseManager.getInstance().selectSingle(User.class, null, "user_id=" + mUserId, null, null,
                    null, null, null);
            // 用户头像信息昵称
            firstInitInfo();
            // 取出动态
            firstInitList();

            shakePosition = intent.getIntExtra("mPosition", -1);

            // Online, the profile is fetched from url_profile with the uid. Offline, the relation
            // is set from cached data, with true passed when cached topics exist.
            if (NetworkUtil.isNetworkAvailable(mContext)) {
                String url = getString(R.string.url_profile) + "uid=" + mUserId;
                UpdateUserRequest request = new UpdateUserRequest(this, this, url);
                request.execute((RequestParams) null);
            } else if (mFriendInfo != null) {
                if (mTopicList != null && mTopicList.size() > 0) {
                    initRelation(mFriendInfo.getRelationStatus(), true);
                } else {
                    initRelation(mFriendInfo.getRelationStatus(), false);
                }
            }
        }
    }

    private void firstInitInfo() {
        if (mFriendInfo != null) {
            String friendName = mFriendInfo.getUserName();
            mNameText.setText(friendName);
            String photo = mFriendInfo.getAvatar();
            mAvatar.loadImage(photo, HupanApplication.getInstance().getDefaultAvatarBmp());
            refreshCover(mFriendInfo.getCoverUrl());
        }
    }

    protected void firstInitList() {
        // Cached top-level topics (parent_topic_id 0) for this user, newest first.
        List<Topic> tempList = DatabaseManager.getInstance().select(Topic.class, null,
                "user_id=" + mUserId + " AND parent_topic_id=" + 0, null, null, null, "time desc", null);

        if (tempList == null) {
            tempList = new ArrayList<Topic>();
        }

        if (mTopicList == null) {
            mTopicList = new ArrayList<Topic>();
        }

        mTopicList.addAll(tempList);

        if (mTopicList != null && mTopicList.size() > 0) {
            // Cached topics put the list into load-more mode, which updateList checks before
            // hiding the footer.
            isLoadMore = true;
            mAdapter.notifyDataSetChanged();

            if (mTopicList.size() == 0) {
                InitRelation(false);
            } else {
                InitRelation(true);
            }
            mAdapter.notifyDataSetChanged();

        }

    }

    @Override
    public void requestTopic(long topicId, int num, boolean isTrue) {
        RequestParams params = new RequestParams();
        params.put("friendId", mUserId);
        // A topicId above 0 marks the request as load-more for TopicListCallback; 0 fetches from
        // the start.
        params.put("start_id", topicId);
        params.put("type", 7);
        params.put("pageSize", num);
        params.put("show_event", true);
        new TopicListCallback(this, this, topicId > 0, getString(R.string.url_activities)).execute(params);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The result is set before backAction and finish so the caller receives it, and returning
        // true marks the key as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isAdd) {
                Intent intent = new Intent();
                intent.putExtra("mPosition", shakePosition);
                setResult(RESULT_OK, intent);
            }
            backAction();
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // It calls only backAction and not super, so the back action closes the page only when it
        // came from a notification.
        backAction();
    }

    private void backAction() {
        // From a notification, the manager's recycle runs and ShareListActivity is opened before
        // this page finishes; otherwise nothing happens.
        if (isNotification) {
            BaseActivityManager.getInstance().recycle();
            startActivity(new Intent(this, ShareListActivity.class));
            finish();
        }
    }
}
