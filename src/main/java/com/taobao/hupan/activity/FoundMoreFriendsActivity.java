/*
 * Shows pending friend entries in a PinnedableListView that carries two header views: one with
 * shortcuts to the contacts, manual search and shake screens, and one with a count row and
 * Manage/Done buttons. onCreate wires both headers, binds ShakeAdapter to the shared mFriendList,
 * hides the title and calls requestCircled. The boolean buttonType is the shared manage-mode flag.
 * The header buttons, the pinned floating button and ShakeAdapter.getView all read it, and each
 * toggle ends with notifyDataSetChanged so that rows swap their add and ignore buttons. Results
 * from child screens return through onActivityResult, and backAction can pass the remaining count
 * back to the caller.
 */
package com.taobao.hupan.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.obrilia.android.activity.BaseActivity;
import com.taobao.hupan.R;
import com.taobao.hupan.logtrack.HupanUserLogTrack;
import com.taobao.hupan.model.User;
import com.taobao.hupan.widget.PinnedableListView;
import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.core.HupanApplication;

import java.util.ArrayList;

import unnamed.FoundFriendsCallback;
import unnamed.ManageToggleListener;
import unnamed.RequestParams;
import unnamed.AcceptFriendCallback;
import unnamed.FoundFriendViewHolder;
import unnamed.RefuseFriendCallback;

/**
 * 添加好友界面
 */
public class FoundMoreFriendsActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	// 管理/完成按钮，顶部导航条上"返回"按钮
	public Button mManageDoneButton, mManageButton;
	private ImageButton mBackBtn;

	// 列表适配器
	public ShakeAdapter mAdapter;

	static final String TAG = "FoundMoreFriendsActivity";

	/**
	 * Set in onStop and read in onStart, so the list is redrawn only when the screen comes back
	 * from a stopped state.
	 */
	private boolean isActivityStoped = false; // 用以判断页面是否已停止

	public Handler mHandler = new Handler();

	/**
	 * Request code shared by the three header shortcuts; any return from them resets manage mode
	 * in onActivityResult, whatever the result code.
	 */
	private static final int FROM_HEADERVIEW = 168;
	
	// 好友数据列表
	public ArrayList<User> mFriendList = new ArrayList<User>();

	// 头部视图中的按钮
	public Button mViewManager; // 浮动顶部的管理按钮
	private RelativeLayout mShakeFriends, mAddFriends, mContactFriends;
	public FrameLayout mProgressBarLayout;

	// Listview
	public PinnedableListView mListView;

	public Context mContext;

	private TextView mTextView; // 未加人数提示

	private RelativeLayout mTextLayout;

	// 为true时，返回时回传剩余人数
	public boolean isAddOrRefuse;

	/**
	 * When true the list is in manage mode: rows show the ignore button instead of the add button,
	 * and Done replaces Manage in the header.
	 */
	public boolean buttonType = false; // 用以决定进入管理状态与否

	/**
	 * 隐藏标题
	 */
	public final void setTitleGone() {
		// Used while the list is empty, so the count row and both manage buttons disappear
		// together.
		mTextLayout.setVisibility(View.GONE);
		mTextView.setVisibility(View.GONE);
		mManageButton.setVisibility(View.GONE);
		mManageDoneButton.setVisibility(View.GONE);
	}

	/**
	 * 显示标题
	 */
	public final void setTitleVisible() {
		mTextLayout.setVisibility(View.VISIBLE);
		mTextView.setVisibility(View.VISIBLE);
		// buttonType decides which of the two buttons appears, so exactly one of Manage or Done is
		// visible whenever the title is shown.
		if (buttonType) {
			mManageDoneButton.setVisibility(View.VISIBLE);
			mManageButton.setVisibility(View.GONE);
		} else {
			mManageDoneButton.setVisibility(View.GONE);
			mManageButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 滑动到顶部浮动状态
	 */
	void initPinnedableListView() {
		if (mListView != null) {
			// The floating copy of the count row from the activity layout is pinned while
			// scrolling. mViewManager is assigned only here, so onClick and onActivityResult
			// depend on this having run in onCreate.
			mListView.setPinnedHeaderView(this
					.findViewById(R.id.addme_text_layout_float));
			mViewManager = (Button) this
					.findViewById(R.id.add_manager_btn_float);
			mListView.setBtnViewOnClick(mViewManager,
					new ManageToggleListener(this));
		}
	}

	private void backAction() {
		// The caller gets RESULT_OK only when isAddOrRefuse is set, with add_me_num equal to the
		// entries still listed (for example 3 if three remain); otherwise finish() keeps the
		// default result.
		if (isAddOrRefuse) {
				Intent intent = new Intent();
				intent.putExtra("add_me_num", mFriendList.size());
				setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Coming back from any header shortcut always leaves manage mode and restores the Manage
		// label and style on both the header button and the floating button.
		case FROM_HEADERVIEW:
			buttonType = false;
			mManageDoneButton.setVisibility(View.GONE);
			mManageButton.setVisibility(View.VISIBLE);
			mViewManager.setBackgroundResource(R.drawable.addme_manage_btn_style);
			mViewManager.setText(R.string.manage_btn);
			mAdapter.notifyDataSetChanged();
			break;
		// 38 matches the request code ShakeAdapter uses to open TAHomePageActivity; on RESULT_OK
		// the entry at the returned mPosition is removed, and a missing extra falls back to index
		// 0.
		case 38:
			if(resultCode==RESULT_OK){
				int position=data.getIntExtra("mPosition", 0);
				mFriendList.remove(position);
				mAdapter.notifyDataSetInvalidated();
				// After the removal the title follows emptiness, so removing the last entry hides
				// the count row and both buttons.
				if (mFriendList.isEmpty()) {
					setTitleGone();
				} else {
					setTitleVisible();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		backAction();
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {

		// 返回按钮
		case R.id.back_btn:
			HupanUserLogTrack.recordEvent(
					this.getString(R.string.LogStat_FinishBtn),
					FoundMoreFriendsActivity.this);
			backAction();
			break;

		// 联系人按钮
		case R.id.contact_friends:
			// Each header shortcut opens with FROM_HEADERVIEW so that its return resets manage
			// mode, and each click also records a log event.
			intent = new Intent(this, AddFriendFromContactsActivity.class);
			startActivityForResult(intent, FROM_HEADERVIEW);
			HupanUserLogTrack.recordEvent(
					this.getString(R.string.LogStat_Phonelist),
					FoundMoreFriendsActivity.this);
			break;

		// 手动添加按钮
		case R.id.add_friends:
			intent = new Intent(this, ManualFindActivity.class);
			startActivityForResult(intent, FROM_HEADERVIEW);
			HupanUserLogTrack.recordEvent(
					this.getString(R.string.LogStat_Search),
					FoundMoreFriendsActivity.this);
			break;
		// "摇一摇"按钮
		case R.id.shake_friends:
			intent = new Intent(this, ShakeActivity.class);
			startActivityForResult(intent, FROM_HEADERVIEW);
			HupanUserLogTrack.recordEvent(
					this.getString(R.string.LogStat_Shake),
					FoundMoreFriendsActivity.this);
			break;
		// 顶部管理按钮
		case R.id.add_manager_btn:

			// Pressing Manage while already in manage mode only clears the flag. Entering manage
			// mode swaps the header buttons and turns the floating button into its Done style and
			// label.
			if (buttonType) { // 如果是管理状态，则解除
				buttonType = false;
			} else {
				buttonType = true;
				mManageDoneButton.setVisibility(View.VISIBLE);
				mManageButton.setVisibility(View.GONE);
				mViewManager.setBackgroundResource(R.drawable.addme_manage_done_style);
				mViewManager.setText(R.string.complete_btn);
			}
			// The refresh makes every visible row re-read buttonType in getView and swap its add
			// and ignore buttons.
			mAdapter.notifyDataSetChanged();
			HupanUserLogTrack.recordEvent(this.getString(
					R.string.LogStat_RecommendManage), mContext);
			break;
		// 顶部完成按钮
		case R.id.add_manager_done_btn:
			// Done mirrors Manage: leaving manage mode restores the Manage style and label on both
			// the header and the floating button.
			if (buttonType) { // 如果是管理状态，则解除
				mManageButton.setVisibility(View.VISIBLE);
				mManageDoneButton.setVisibility(View.GONE);
				mViewManager.setBackgroundResource(R.drawable.addme_manage_btn_style);
				mViewManager.setText(R.string.manage_btn);
				buttonType = false;
			} else {
				buttonType = true;
				
			}
			mAdapter.notifyDataSetChanged();
			HupanUserLogTrack.recordEvent(this.getString(
					R.string.LogStat_RecommendManage), mContext);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.found_more_friends);
		mContext = this;

		// 初始化顶部返回按钮
		mBackBtn = (ImageButton) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);

		// Both headers are inflated without a parent. The first holds the three shortcuts; the
		// second holds the count row, the manage buttons and the progress layout.
		View headerView = getLayoutInflater().inflate(R.layout.found_more_friends_head, null);
		View headerListView = getLayoutInflater().inflate(R.layout.found_more_friends_second_head, null);
		// 头部布局
		mShakeFriends = (RelativeLayout) headerView.findViewById(R.id.shake_friends);
		mShakeFriends.setOnClickListener(this);
		mAddFriends = (RelativeLayout) headerView.findViewById(R.id.add_friends);
		mAddFriends.setOnClickListener(this);
		mContactFriends = (RelativeLayout) headerView.findViewById(R.id.contact_friends);
		mContactFriends.setOnClickListener(this);

		mTextLayout = (RelativeLayout) headerListView.findViewById(R.id.addme_text_layout);
		mTextView = (TextView) headerListView.findViewById(R.id.addme_text);
		// 手动管理按钮
		mManageButton = (Button) headerListView.findViewById(R.id.add_manager_btn);
		mManageButton.setOnClickListener(this);
		mManageDoneButton=(Button) headerListView.findViewById(R.id.add_manager_done_btn);
		mManageDoneButton.setOnClickListener(this);

		// 加载数据layout
		mProgressBarLayout = (FrameLayout) headerListView.findViewById(R.id.found_friends_progressLayout);
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Two notifications are cancelled by id each time this screen is created.
		nm.cancel(12);
		nm.cancel(13);

		// listview
		mListView = (PinnedableListView) findViewById(R.id.cicle_me_friends_list);
		// 添加头部布局
		mListView.addHeaderView(headerView);
		// The headers are added in this order, so the shortcuts sit above the count row.
		mListView.addHeaderView(headerListView);
		// 设置适配器
		mAdapter = new ShakeAdapter(this, mFriendList);
		// The adapter receives the same mFriendList object, so removals made by the activity show
		// up after a notify call.
		mListView.setAdapter(mAdapter);

		// 初始化标题显示状态
		setTitleGone();
		
		// 请求数据
		requestCircled();
		// 滑动到顶部效果
		initPinnedableListView();
	}

	@Override
	protected void onResume() {
		TextView newFeatures = (TextView) findViewById(R.id.setting_new_func);
		super.onResume();
	}

	@Override
	protected void onStart() {
		// The first onStart finds the flag false and skips the refresh; later starts after onStop
		// redraw rows so that mode and loading changes show.
		if (mAdapter != null && mListView != null && isActivityStoped) {
			mAdapter.notifyDataSetChanged();
		}
		isActivityStoped = false;
		super.onStart();
	}

	@Override
	protected void onStop() {
		isActivityStoped = true;
		super.onStop();
	}

	/**
	 * 请求发现更多朋友数据
	 */
	public void requestCircled() {
		// An empty list starts a FoundFriendsCallback on the notice URL and shows the progress
		// layout. A non-empty list is only redrawn, so calling this again never refetches data
		// that is already listed.
		if (mFriendList.size() == 0) {
			StringBuffer sb = new StringBuffer();
			String url = this.getString(R.string.url_circle_notice);
			FoundFriendsCallback callback = new FoundFriendsCallback(this, sb.append(
					"").append(url).toString(), this);
			callback.execute((RequestParams) null);
			mProgressBarLayout.setVisibility(View.VISIBLE);
		} else {
			 mAdapter.notifyDataSetChanged();
		}
	}

/**
 * 发现更多朋友-数据适配器
 *
 */
public static class ShakeAdapter extends BaseAdapter implements View.OnClickListener{

	/**
	 * Back-reference to the activity, read for mContext, buttonType and mFriendList and used to
	 * start child screens.
	 */
	public final FoundMoreFriendsActivity activity;
	
	/**
	 * Ids of users whose add or ignore request is in progress; any row whose user id is listed
	 * here shows the progress bar instead of both buttons.
	 */
	public ArrayList<Long> loadingList = new ArrayList<Long>();
	
	private ArrayList<User> list;
	
	/**
	 * The activity passes its own mFriendList as l, so getCount and getItem follow that list
	 * directly.
	 */
	ShakeAdapter(FoundMoreFriendsActivity p, ArrayList l)
	{
		activity = p;
		list = l;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the user id, not the position.
		return list.get(position).getUserId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FoundFriendViewHolder viewHolder = null;
		
		// New rows get a FoundFriendViewHolder stored under a resource-id tag and recycled rows
		// reuse it, so the code below must reset every property it shows.
		if (convertView == null) {
			viewHolder = new FoundFriendViewHolder(activity);
			convertView = LayoutInflater.from(activity.mContext).inflate(R.layout.addme_list_item, null);
			viewHolder.avatarView = (ImageViewEx) convertView.findViewById(R.id.item_avatar);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.item_name);
			viewHolder.addButton = (Button) convertView.findViewById(R.id.add_button);
			viewHolder.refuseButton = (Button) convertView.findViewById(R.id.ignore_button);
			viewHolder.infoText = (TextView) convertView.findViewById(R.id.item_text);
			
			viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.add_or_ignore_progressbar);
			
			convertView.setTag(R.id.tag_found_friend_list_item_view_id, viewHolder);
		} else {
			viewHolder = (FoundFriendViewHolder) convertView.getTag(R.id.tag_found_friend_list_item_view_id);
		}

		User user = list.get(position);
		// The position is tagged on the row and the User on both buttons, so onClick can find the
		// entry from the clicked view alone.
		convertView.setTag(R.id.tag_found_friend_list_item_position_id, position);
		convertView.setOnClickListener(this);
		viewHolder.addButton.setTag(user);
		viewHolder.refuseButton.setTag(user);
		viewHolder.avatarView.loadImage(user.getAvatar(), HupanApplication.getInstance().getDefaultAvatarBmp());
		viewHolder.nameText.setText(user.getUserName());
		viewHolder.infoText.setText(user.getFriendReason());
		if(activity.buttonType){
			viewHolder.addButton.setVisibility(View.GONE);
			viewHolder.refuseButton.setVisibility(View.VISIBLE);
		}else{
			viewHolder.addButton.setVisibility(View.VISIBLE);
			viewHolder.refuseButton.setVisibility(View.GONE);
		}
		// Click listeners are attached only for users who are not yet friends. For friends the add
		// button is made invisible but keeps its space.
		if (!user.isFriend()) {
			viewHolder.addButton.setOnClickListener(this);
			viewHolder.refuseButton.setOnClickListener(this);
		} else {
			viewHolder.addButton.setVisibility(View.INVISIBLE);
		}
			
		// The progress bar is reset first, and the loop then overrides it. For example, with
		// loadingList [7, 42] and user id 42, both buttons are hidden and the progress bar shows.
		viewHolder.progressBar.setVisibility(View.GONE);
		
		// 正在处理的条目显示进度条
		for (int i = 0; i < loadingList.size(); i++) {
			long friendID = loadingList.get(i).longValue();
			if (user.getUserId() == friendID) {
				viewHolder.addButton.setVisibility(View.GONE);
				viewHolder.refuseButton.setVisibility(View.GONE);
				viewHolder.progressBar.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/*
	 * 标记正在处理的条目
	 */
	public void setLoadingItem(long id) {
		// Notifying right after adding the id redraws the matching row with its progress bar.
		loadingList.add(Long.valueOf(id));
		this.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch(v.getId()) {
		case R.id.addme_list_item_view: {
			// The tagged position is checked against the activity list before opening
			// TAHomePageActivity with request code 38 and mPosition, so the result can remove that
			// entry.
			int position = (Integer)v.getTag(R.id.tag_found_friend_list_item_position_id);
			if (position >= 0 && position < activity.mFriendList.size()) {
				intent = new Intent(activity, TAHomePageActivity.class);
				intent.putExtra("user_id", list.get(position).getUserId());
				intent.putExtra("mPosition", position);
				activity.startActivityForResult(intent, 38);
			}
		}
			break;

		case R.id.ignore_button: {
			// 取得获点击对象的user模型
			User user = (User) v.getTag();

			// The ignore request carries DELETE=TRUE and the user's type, and is sent through a
			// RefuseFriendCallback given this adapter and the User.
			RequestParams params = new RequestParams();
			params.put("DELETE", "TRUE");
			params.put("type", String.valueOf(user.getType()));

			RefuseFriendCallback callback = new RefuseFriendCallback(this, user, activity.mContext);
			callback.sendForm(params);
			HupanUserLogTrack.recordEvent(
					activity.mContext.getString(R.string.LogStat_RecommendNeglect),
					activity.mContext);

		}
			break;

		case R.id.add_button: {
			// 取得获点击对象的user模型
			User user = (User) v.getTag();

			// The accept request sends the fixed body {"data":{"type":0}} together with an empty
			// PUT key.
			StringBuilder data = new StringBuilder("{\"data\":{\"type\":0")
					.append("}}");
			RequestParams params = new RequestParams();
			params.put("data", data.toString());
			params.put("PUT", "");

			AcceptFriendCallback callback = new AcceptFriendCallback(this, user, activity.mContext);
			callback.sendForm(params);
			HupanUserLogTrack.recordEvent(activity.mContext.getString(R.string.LogStat_RecommendAdd),
					activity.mContext);
		}
			break;
		}
	}

}

}
