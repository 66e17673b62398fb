/*
 * Shows a grid of friends in one of three modes, chosen by the isFriend and isSeeFriend intent
 * extras. The modes are the user's own friends loaded from the local database, another user's
 * friends fetched by URL, or a notice that the other user hides their list. onResume reruns
 * getList each time, so the grid is rebuilt whenever the screen returns. FriendsAdapter works on
 * mFriendList. The FriendListener method deleteFriend updates the count header, and the Manage and
 * Delete buttons switch the adapter's delete state. The tiled background bitmap is decoded on
 * create and on restart and recycled on stop.
 */
package com.taobao.hupan.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilia.android.activity.BaseActivity;
import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.adapter.FriendsAdapter;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.logtrack.HupanUserLogTrack;
import com.taobao.hupan.model.User;

import java.util.ArrayList;
import java.util.List;

import unnamed.AllFriendsCallback;
import unnamed.FriendListener;
import unnamed.FriendsListCallback;
import unnamed.RequestParams;

/**
 * 显示好友列表的页面
 * 
 */
public class FriendsActivity extends BaseActivity implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener, FriendListener {
	// 头部背景标题
	private TextView mTitle;
	// 头部总好友数
	public TextView mHeadText;
	// 容器层
	public FrameLayout mFrameLayout;
	// 显示总好友数目
	public TextView mFriendsCountText;
	// 管理按钮
	public Button mManageButton;
	// 删除按钮
	public Button mDelButton;
	// 给定好友的名字
	public String mFriendName;
	// GridView
	private GridView mListView;

	// 界面适配器
	public FriendsAdapter mAdapter;

	// 好友用户id
	private long mFriendUserId;
	// 是否他人页
	private boolean mIsMyFriend;
	// 是否查看好友列表
	private boolean mIsSeeFriend;

	// 发现朋友模块
	// 顶部提示文字
	public TextView mNoFriendText;
	// 发现朋友的layout
	private LinearLayout mFindFriend;
	// 搜索按钮
	private TextView mSearchTitle;
	// 加好友（好友请求和可能认识的人）
	private TextView mFoundMoreFriends;
	/**
	 * Request code for FoundMoreFriendsActivity, whose result carries the remaining count shown on
	 * mFoundMoreFriends.
	 */
	private static final int FROM_FOUND_MORE_FRIENDS = 1;

	// 好友人数
	public int mFriendNums = 0;

	/**
	 * 返回按钮
	 */
	private void backAction() {
		finish();
		// The left-slide animations are set right after finish so that they apply to this exit.
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);

	}

	/**
	 * 好友列表
	 */
	public List<User> mFriendList;

	// 根布局及其背景图
	private ViewGroup rootLayout;
	private Bitmap bitmap;
	private boolean isRestart = false;
	
	private void loadBackgroud() {
		// Decoding happens only when no bitmap is held. Any failure, including running out of
		// memory, leaves bitmap null, and the root then keeps its current background.
		if(bitmap == null ) {
			try {
				bitmap =BitmapFactory
						.decodeResource(this.getResources(), R.drawable.navigation_bg);
			} catch (Exception e) {
			} catch (Throwable e) {
				// 为了防止图片过大，导致内存溢出，只有catch住，不让其崩溃
			}
		}
		
		if(bitmap != null) {
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			bd.setDither(true);
			rootLayout.setBackgroundDrawable(bd);
		}
	}
	
	@Override
	public void deleteFriend(int i) {
		// 当好友数目为0时，隐藏管理和删除按钮
		if (i == 0) {
			mManageButton.setVisibility(View.GONE);
			mDelButton.setVisibility(View.GONE);
		}
		mHeadText.setText(getString(R.string.friends_nums, i));
	}

	@TargetApi(16)
	public int measureChildHeight() {
		int height = 0;
		int screenWidth = ApplicationHelper.getScreenWidth();
		// Width of one of three grid columns: screen width minus twice the grid margin and twice
		// the avatar dimension, divided by 3 with integer division. For example, 720 − 2·10 − 2·5
		// = 690, which gives 230.
		int itemWidth = (screenWidth - getResources().getDimensionPixelSize(R.dimen.friend_gridview_margin)*2 - getResources().getDimensionPixelSize(R.dimen.user_avatar_top)*2) / 3;
		height = itemWidth; // 按方形来看，高度等于宽度
		return height;
	}

	/**
	 * 从数据库中拉取使用类
	 */
	private void getUserList() {
		// 清空列表数据
		if (mFriendList != null) {
			mFriendList.clear();
		}

		if (mFriendList == null) {
			mFriendList = new ArrayList<User>();
		}

		// Selects users whose relation is 0 or 1 and replaces the list object; a null result
		// becomes an empty list, and a new adapter is bound on every call.
		mFriendList = DatabaseManager.getInstance().select(User.class, null,
				"relation=0 OR relation=1", null, null, null, null, null);

		if (mFriendList == null) {
			mFriendList = new ArrayList<User>();
		}
		// 设置适配器
		mAdapter = new FriendsAdapter(this, mFriendList, this);
		// 列表
		mListView.setAdapter(mAdapter);
		if (mFriendList != null) {
			// 总好友数
			mFriendNums = mFriendList.size();

			// The progress layout hides only when friends exist. An empty list hides both buttons;
			// otherwise Manage shows and the delete state goes back to 0.
			if (mFriendNums > 0) {
				mFrameLayout.setVisibility(View.GONE);
			}
			
			if (mFriendList.isEmpty()) {
				mManageButton.setVisibility(View.GONE);
				mDelButton.setVisibility(View.GONE);
			} else {
				mManageButton.setVisibility(View.VISIBLE);
				mDelButton.setVisibility(View.GONE);
				mAdapter.setDelState(0);
				mAdapter.notifyDataSetChanged();
			}
			// 设置总好友数显示

			mHeadText.setText(getString(R.string.friends_nums, mFriendNums));
		}
		
		// onPause sets mIsPause and only this block resets it, so a resume after a pause shows the
		// database copy without starting AllFriendsCallback.
		if (!mIsPause) {
			// 后台拉取好友列表
			new AllFriendsCallback(this, this).execute((RequestParams) null);
			
			mIsPause = false;
		}
		
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 
	 * 获取好友列表
	 */
	private void getFriendList() {
		// Hides the find-friend, search and management controls, which do not apply to another
		// user's list.
		mFindFriend.setVisibility(View.GONE);
		mSearchTitle.setVisibility(View.GONE);
		mManageButton.setVisibility(View.GONE);
		mDelButton.setVisibility(View.GONE);
		StringBuilder URL = new StringBuilder();
		// The URL is the configured base followed by &version=2.0&uid=<id>, for example &uid=123.
		URL.append(getString(R.string.url_all_friends)).append("&version=2.0")
				.append("&uid=").append(mFriendUserId);
		mAdapter = new FriendsAdapter(this, mFriendList, this);
		mListView.setAdapter(mAdapter);
		FriendsListCallback httpCallback = new FriendsListCallback(this, this,
				URL.toString());
		httpCallback.execute((RequestParams) null);
	}

	// 是否从ta的主页点击好友按钮进入，查看别人的好友列表
	private void getList() {
		// On entry from another user's page, a missing friendId (-1) finishes the screen.
		// isRestart limits the fetch or the hidden-list notice to the first resume, so coming back
		// keeps what is already on screen.
		if (mIsMyFriend) {
			mFriendUserId = getIntent().getLongExtra("friendId", -1);
			mFriendName = getIntent().getStringExtra("friendName");
			if (mFriendUserId == -1) {
				finish();
			} else {
				mTitle.setText(getString(R.string.his_friends));
				mTitle.setVisibility(View.VISIBLE);
				if (mIsSeeFriend && !isRestart) {
					// 进入ta的好友列表
					getFriendList();
				} else {
					if (!isRestart) {
						mFrameLayout.setVisibility(View.GONE);
						mFindFriend.setVisibility(View.GONE);
						mSearchTitle.setVisibility(View.GONE);
						mManageButton.setVisibility(View.GONE);
						mDelButton.setVisibility(View.GONE);
						// 显示xxx不让看对方的好友列表
						mFriendsCountText.setText(mFriendName
								+ getString(R.string.not_see_friends_hint));
						mFriendsCountText.setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
			// The own list loads only when isSeeFriend is false, and the no-friend hint hides once
			// the count is above 0.
			if (!mIsSeeFriend) {
				// 看自己的好友列表
				getUserList();
				if (mFriendNums > 0) {
					mNoFriendText.setVisibility(View.GONE);
				}
			}
		}
	}

	private boolean isActivityStoped = false;
	
	/*
	 * back
	 */
	@Override
	public void onBackPressed() {
		backAction();
	}

	/*
	 * click
	 */
	@Override
	public void onClick(View v) {

		Intent intent;
		switch (v.getId()) {
		// 返回按钮
		case R.id.friends_back_btn:
			HupanUserLogTrack.recordEvent(
					this.getString(R.string.LogStat_FinishBtn),
					FriendsActivity.this);
			backAction();
			break;
		// 控制删除好友的按钮
		case R.id.float_btn_delete_friend:
			HupanUserLogTrack.recordEvent(
					this.getString(R.string.LogStat_FinishBtn),
					FriendsActivity.this);
			// Delete leaves delete mode by setting state 0 and bringing Manage back.
			mAdapter.setDelState(0);
			mManageButton.setVisibility(View.VISIBLE);
			mDelButton.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
			break;
		// 控制是否删除好友按钮显示在列表上
		case R.id.float_btn_manage:
			HupanUserLogTrack.recordEvent(
					this.getString(R.string.LogStat_ManageBtn),
					FriendsActivity.this);
			// Manage sets state -1 and shows Delete in its place.
			mAdapter.setDelState(-1);
			mDelButton.setVisibility(View.VISIBLE);
			mManageButton.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
			break;
		// 联系人
		case R.id.contact_friends:
			intent = new Intent(this, AddFriendFromContactsActivity.class);
			startActivity(intent);
			HupanUserLogTrack.recordEvent(
					this.getString(R.string.LogStat_Phonelist),
					FriendsActivity.this);
			break;
		// 摇一摇
		case R.id.shake_friends:
			intent = new Intent(this, ShakeActivity.class);
			startActivity(intent);
			HupanUserLogTrack.recordEvent(
					this.getString(R.string.LogStat_Shake),
					FriendsActivity.this);
			break;
		// 加好友
		case R.id.found_more_friends:
			intent = new Intent(this, FoundMoreFriendsActivity.class);
			// Only this shortcut opens for a result, so its remaining count can update the label
			// on return.
			startActivityForResult(intent, FROM_FOUND_MORE_FRIENDS);
			break;
		// 手动添加
		case R.id.friends_search_title:
			intent = new Intent(this, ManualFindActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			HupanUserLogTrack.recordEvent(
					this.getString(R.string.LogStat_Search),
					FriendsActivity.this);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends);
		rootLayout = (ViewGroup) findViewById(R.id.root_layout);
		this.loadBackgroud();
		
		// 返回按钮
		findViewById(R.id.friends_back_btn).setOnClickListener(this);
		// Framelayout操作
		mFrameLayout = (FrameLayout) findViewById(R.id.progressLayout);
		// 总数目框
		mFriendsCountText = (TextView) findViewById(R.id.friend_total_counts);
		// 列表框
		mListView = (GridView) findViewById(R.id.friends_List);
		
		// 手动管理按钮
		mManageButton = (Button) findViewById(R.id.float_btn_manage);
		mManageButton.setOnClickListener(this);
		// 删除按钮
		mDelButton = (Button) findViewById(R.id.float_btn_delete_friend);
		mDelButton.setOnClickListener(this);

		// 列表
		mFriendList = new ArrayList<User>();
		// 设置列表点击监听
		mListView.setOnItemClickListener(this);
		// 意图
		Intent intent = getIntent();
		// 是否查看他人页好友List
		mIsSeeFriend = intent.getBooleanExtra("isSeeFriend", false);
		// 是否从他人页进入该页（他人页）
		mIsMyFriend = intent.getBooleanExtra("isFriend", false);

		mHeadText = (TextView) findViewById(R.id.friend_head_counts);
		mTitle = (TextView) findViewById(R.id.my_name);

		mNoFriendText = (TextView) findViewById(R.id.no_friend_text);

		mFindFriend = (LinearLayout) findViewById(R.id.find_friend);
		mSearchTitle = (TextView) findViewById(R.id.friends_search_title);
		mSearchTitle.setOnClickListener(this);
		findViewById(R.id.contact_friends).setOnClickListener(this);
		findViewById(R.id.shake_friends).setOnClickListener(this);
		mFoundMoreFriends = (TextView) findViewById(R.id.found_more_friends);
		mFoundMoreFriends.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 加好友页返回剩余的人数
		if (requestCode == FROM_FOUND_MORE_FRIENDS && resultCode == RESULT_OK) {
			// A missing add_me_num extra shows 0.
			mFoundMoreFriends.setText(getString(R.string.add_friend_nums, data.getIntExtra("add_me_num", 0)));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions outside mFriendList are ignored. Tapping the current user's own entry opens
		// HomePageActivity; any other entry opens TAHomePageActivity with the adapter item id as
		// user_id.
		if (position < 0 || position >= mFriendList.size()) {
			return;
		}
		
		if (mFriendList
				.get(position).getUserId() == HupanApplication.getInstance().getCurrentUser()
				.getUserId()) {
			startActivity(new Intent(this, HomePageActivity.class));
		} else {
			Intent intent = new Intent(this, TAHomePageActivity.class);
			intent.putExtra("user_id", id);
			intent.putExtra("is_friend", mIsMyFriend);
			startActivity(intent);
		}
	}

	// 是否处于后台
	private boolean mIsPause=false;
	@Override
	protected void onPause() {
		// Once set, this blocks the background friends request in getUserList.
		mIsPause=true;
		super.onPause();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		this.loadBackgroud();
		// Marks the restart so the next getList from onResume skips refetching another user's list
		// or rebuilding the notice.
		isRestart = true;
	}
	@Override
	protected void onResume() {		
		// 获取用户好友列表
		getList();
		super.onResume();
	}
	@Override
	protected void onStart() {
		// Same stop/start refresh as in FoundMoreFriendsActivity: only a start after onStop
		// redraws the grid.
		if (mAdapter != null && mListView != null && isActivityStoped) {
			mAdapter.notifyDataSetChanged();
		}
		isActivityStoped = false;
		super.onStart();
	}
	
	
	@Override
	protected void onStop() {
		isActivityStoped = true;
		// The root background is cleared before the bitmap is recycled, so the view no longer
		// draws it; loadBackgroud decodes a fresh bitmap in onRestart.
		rootLayout.setBackgroundDrawable(null);
		if(bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onStop();
	}

}
