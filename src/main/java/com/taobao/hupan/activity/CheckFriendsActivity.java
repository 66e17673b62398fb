/*
 * Lets the user pick friends from an alphabetically sectioned list and hands the choice back to
 * the caller. onCreate reads the intent extras and builds the views and adapter, then
 * readAllFriends loads users with relation 0 or 1 from the local database, or starts
 * LoadFriendsTask when there are none. It fills mCheckMap, mUsers and mTempUsers, and
 * friendGallery redraws a horizontal strip of the chosen avatars. onItemClick keeps mCheckMap (id
 * to checked flag) and mCheckedUsers (chosen users) in step. For crowdType 0 the selection goes
 * back as JSON and is saved to SharedPreferences on stop; otherwise Done sends the ids to
 * LoadCrowdMembersTask.
 */
package com.taobao.hupan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilia.android.activity.BaseActivity;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.image.ImageUtil;
import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.R;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.User;
import com.taobao.hupan.widget.SosUniversalListView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.CheckFriendsAdapter;
import unnamed.LoadCrowdMembersTask;
import unnamed.LoadFriendsTask;
import unnamed.RequestParams;
import unnamed.ScrollFriendsRunnable;
import unnamed.SelectAllClickListener;
import unnamed.UncheckFriendClickListener;

public class CheckFriendsActivity extends BaseActivity implements OnClickListener, OnItemClickListener {
	static final String TAG = "CheckFriendsActivity";
	/**
	 * Main-thread handler; friendGallery posts the scroll runnable through it, so the scroll runs
	 * in a later message, after the rebuilt strip's views are added.
	 */
	private Handler mHandler = new Handler();
	SosUniversalListView mListView;
	private Button mDoneBtn;
	private ImageButton mCancelBtn;
	public CheckFriendsAdapter adapter;
	/**
	 * User id to checked flag; setCheckFriendsStr and setSelectUser treat a missing id as
	 * unchecked.
	 */
	public Map<Long, Boolean> mCheckMap;
	/**
	 * mUsers and mTempUsers get the same sorted list in readAllFriends; loadDatas groups mUsers,
	 * while setCheckFriendsStr walks mTempUsers.
	 */
	public ArrayList<User> mUsers;
	public ArrayList<User> mTempUsers;
	/**
	 * Selected users in the order they were picked; friendGallery draws them in this order.
	 */
	public ArrayList<User> mCheckedUsers = new ArrayList<User>();
	private String mCheckFriendsStr;
	public HorizontalScrollView friendScrollView;
	public ProgressBar mProgressBar;
	public LinearLayout friendImagesView;
	public TextView mNoFriendsText1;
	public TextView mNoFriendsText2;
	private TextView title;
	public int crowdType;
	public boolean mIsComeFromAdd = false;

	/**
	 * Appends a comma after every id, so ids 7 and 9 give "7,9,". An empty selection gives "", and
	 * onClick tests for a missing comma to detect that.
	 */
	private String bulidUids() {
		StringBuilder builder = new StringBuilder("");
		for (int i = 0; i < mCheckedUsers.size(); i++) {
			builder.append(mCheckedUsers.get(i).getUserId()).append(",");
		}
		return builder.toString();
	}

	private void getIntents() {
		// Defaults to 0 when the extra is absent; 1 and 2 change the title, and 2 makes the list
		// single-select.
		crowdType = getIntent().getIntExtra("crowd_type", 0);
		mIsComeFromAdd = getIntent().getBooleanExtra("crowd_come_add", false);
	}

	/**
	 * 初始化选中的好友
	 * 
	 * @param checkedFriendsstrBuilder comma-separated user ids
	 * @return the parsed ids, or null if the buffer is empty
	 */
	private String[] initCheckedFriends(StringBuffer checkedFriendsstrBuilder) {
		// Marks every parsed id true in mCheckMap, so the map must exist first. split drops
		// trailing empty strings, so "7,9," yields ["7","9"]; a non-numeric token makes
		// Long.valueOf throw NumberFormatException.
		String checkedFriends[] = null;
		if (!TextUtils.isEmpty(checkedFriendsstrBuilder)) {
			checkedFriends = checkedFriendsstrBuilder.toString().split(",");
			for (int i = 0; i < checkedFriends.length; i++) {
				mCheckMap.put(Long.valueOf(checkedFriends[i]), true);
			}
		}
		return checkedFriends;
	}

	private void initView() {
		title = (TextView) findViewById(R.id.check_friends_title);
		mCancelBtn = (ImageButton) findViewById(R.id.cancel_btn);
		mDoneBtn = (Button) findViewById(R.id.done_btn);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mNoFriendsText1 = (TextView) findViewById(R.id.have_no_friend_text1);
		mNoFriendsText2 = (TextView) findViewById(R.id.have_no_friend_text2);
		friendImagesView = (LinearLayout) findViewById(R.id.friend_images);
		friendScrollView = (HorizontalScrollView) findViewById(R.id.friend_images_scrollview);
		mListView = (SosUniversalListView) findViewById(R.id.all_friends_list);
		// Inflated with attachToRoot false because the list view itself places it as the pinned
		// header.
		View headView = LayoutInflater.from(CheckFriendsActivity.this).inflate(R.layout.friends_list_item_header,
				mListView, false);
		mListView.setPinnedHeaderView(headView);

	}

	/**
	 * Groups mUsers into sections keyed by the first character of the short name, with keys in
	 * natural String order. Short names "li", "lu" and "wang" give [("l",[li,lu]), ("w",[wang])].
	 * Users with an empty short name appear in no section. With no users the result is an empty
	 * list, as in onCreate.
	 */
	public final List<Pair<String, List<User>>> loadDatas() {
		List<Pair<String, List<User>>> pairlists = new ArrayList<Pair<String, List<User>>>();

		Set<String> ten = new HashSet<String>();
		List<String> ss = new ArrayList<String>();
		Iterator<User> iterator = mUsers.iterator();
		while (iterator.hasNext()) {
			User item = iterator.next();
			String name = item.getShortname();
			if (!TextUtils.isEmpty(name)) {
				ten.add(name.substring(0, 1));
			}
		}

		if (ten != null && ten.size() > 0) {

			ss.addAll(ten);
			Collections.sort(ss);
			Iterator<String> iterator2 = ss.iterator();
			while (iterator2.hasNext()) {
				String str = iterator2.next();
				ArrayList<User> fUsers = new ArrayList<User>();
				// Rescans every user for each letter, so the cost is letters times users.
				Iterator<User> itereator = mUsers.iterator();
				while (itereator.hasNext()) {
					User item = itereator.next();
					String name = item.getShortname();
					// On a String, subSequence returns a String, so equals compares the text.
					if (!TextUtils.isEmpty(name) && str.equals(name.subSequence(0, 1))) {
						fUsers.add(item);
					}
				}
				pairlists.add(new Pair<String, List<User>>(str, fUsers));
			}
		}

		return pairlists;
	}

	private void readAllFriends() {
		List<User> topTenList = new ArrayList<User>();
		// Only users with relation 0 or 1 count as friends here.
		topTenList = DatabaseManager.getInstance().select(User.class, null, "relation=0 OR relation=1", null, null,
				null, null, null);
		if ((topTenList == null || topTenList.size() == 0)) {
			// With no local friends the progress bar stays visible and the list stays empty while
			// the task runs.
			new LoadFriendsTask(this, this).execute((RequestParams) null);
		} else {
			for (User friends : topTenList) {
				// Only ids not yet in the map are added as unchecked, so an existing true flag is
				// kept.
				if (!mCheckMap.containsKey(friends.getUserId())) {
					mCheckMap.put(friends.getUserId(), false);
				}
			}
			// Sorting relies on User's natural ordering; both lists then share that order.
			Collections.sort(topTenList);
			mUsers.addAll(topTenList);
			mTempUsers.addAll(topTenList);
			CheckFriendsAdapter.setSectionsFor(adapter, loadDatas());
			adapter.notifyDataSetChanged();

			mProgressBar.setVisibility(ProgressBar.INVISIBLE);
		}

		// Runs after mUsers is filled because stored ids are matched against it. On the
		// LoadFriendsTask path mUsers is still empty here, so ids get marked in the map but no
		// users are added to mCheckedUsers.
		if (crowdType == 0) {
			getLastSelectUsers(CheckFriendsActivity.this);// 获得历史联系人
		}

	}

	/**
	 * 根据选中联系人生成对应的json
	 */
	private void setCheckFriendsStr() {
		// Builds {"friend_list":[...]} by hand from users whose id maps to true. Type 0 users
		// carry avatar and other types carry phone_num. predex turns into "," only after the first
		// match, so two checked users give [{...},{...}] with no leading comma. Nothing checked
		// gives {"friend_list":[]}. A null name is appended as the text null inside the quotes.
		StringBuffer buffer = new StringBuffer();
		String predex = "";
		boolean first = false;
		buffer.append("{\"friend_list\":[");
		for (int i = 0; i < mTempUsers.size(); i++) {
			User user = mTempUsers.get(i);
			if (null != mCheckMap.get(user.getUserId()) && mCheckMap.get(user.getUserId()).booleanValue()) {
				if (first) {
					predex = ",";
				}

				if (user.getType() == 0) {
					buffer.append(predex); // 用于分隔多个用户，使之成为json数组
					buffer.append("{\"type\":\"0\",\"user_id\":\"").append(user.getUserId());
					buffer.append("\",\"name\":\"").append(escapeJson(user.getUserName()));
					buffer.append("\",\"avatar\":\"").append(user.getAvatar());
					buffer.append("\"}");
				} else {
					buffer.append(predex);
					buffer.append("{\"type\":\"1\",\"user_id\":\"").append(user.getUserId());
					buffer.append("\",\"name\":\"").append(escapeJson(user.getUserName()));
					buffer.append("\",\"phone_num\":\"").append(user.getPhoneNum());
					buffer.append("\"}");
				}

				first = true;
			}
		}
		buffer.append("]}");
		mCheckFriendsStr = buffer.toString();
	}

	// Escapes a value for use inside a JSON string literal; null stays null.
	private static String escapeJson(String value) {
		if (value == null) {
			return null;
		}
		// quote adds surrounding quotes and escapes the content; stripping the first and last
		// character leaves the escaped text, so a"b becomes a\"b.
		String quoted = JSONObject.quote(value);
		return quoted.substring(1, quoted.length() - 1);
	}

	private void setupListeners() {
		mCancelBtn.setOnClickListener(this);
		mDoneBtn.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * 已选好友添加
	 */
	public void friendGallery() {
		// Clears and rebuilds the whole strip on every call. With no selection it shows only a
		// hint. Otherwise child 0 is the clear button and each checked user sits at index i+1.
		friendImagesView.removeAllViews();

		if (mCheckedUsers.size() == 0) {
			TextView textInfo = new TextView(CheckFriendsActivity.this);
			textInfo.setHint(getString(R.string.unselected_friend_hint));
			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			para.gravity = Gravity.CENTER;
			friendImagesView.addView(textInfo, para);
		} else {

			// Leading item: the clear button
			ViewGroup gallery_item = (ViewGroup) LayoutInflater.from(CheckFriendsActivity.this).inflate(
					R.layout.my_gallery_item, null);

			gallery_item.setBackgroundColor(Color.TRANSPARENT);
			ImageView multipeleCheckbox = (ImageView) gallery_item.findViewById(R.id.item_avatar);
			gallery_item.findViewById(R.id.item_text).setVisibility(View.VISIBLE);
			multipeleCheckbox.setImageResource(R.drawable.check_friend_clear_button_style);
			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			multipeleCheckbox.setOnClickListener(new SelectAllClickListener(this));
			para.leftMargin = ImageUtil.dipToPx(CheckFriendsActivity.this, 5);
			para.topMargin = ImageUtil.dipToPx(CheckFriendsActivity.this, 5);
			friendImagesView.addView(gallery_item, 0, para);
			for (int i = 0; i < mCheckedUsers.size(); i++) {
				ViewGroup convertView = (ViewGroup) LayoutInflater.from(CheckFriendsActivity.this).inflate(
						R.layout.my_gallery_item, null);

				ImageViewEx item = (ImageViewEx) convertView.findViewById(R.id.item_avatar);
				// The tag joins user id and list position, e.g. "42#0" for the first chosen user
				// with id 42.
				convertView.setTag(mCheckedUsers.get(i).getUserId() + "#" + i);
				convertView.setOnClickListener(new UncheckFriendClickListener(this));

				User user = mCheckedUsers.get(i);
				if (user != null) {
					item.loadImage(user.getAvatar(), HupanApplication.getInstance().getDefaultAvatarBmp());
				}

				para = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				para.leftMargin = ImageUtil.dipToPx(CheckFriendsActivity.this, 5);
				para.topMargin = ImageUtil.dipToPx(CheckFriendsActivity.this, 5);
				friendImagesView.addView(convertView, i + 1, para);
			}
			mHandler.post(new ScrollFriendsRunnable(this));

		}
	}

	/**
	 * Reads the comma list saved by setSelectUser, marks those ids checked, and adds matching
	 * users from mUsers in the stored order. Ids no longer among the friends stay true in the map
	 * but are not added to mCheckedUsers.
	 */
	public void getLastSelectUsers(Context context) {
		SharedPreferences pre = getSharedPreferences("hupan", 0);
		String selectUsers = pre.getString("LastSelectUser", "");
		if (!TextUtils.isEmpty(selectUsers)) {
			StringBuffer fMembersList = new StringBuffer(selectUsers);
			String[] checkedFriends = initCheckedFriends(fMembersList);
			if (checkedFriends != null) {
				for (int i = 0; i < checkedFriends.length; i++) {
					for (int j = 0; j < mUsers.size(); j++) {
						User item = mUsers.get(j);
						// Stops at the first match, so each stored id adds at most one user.
						if (Long.valueOf(checkedFriends[i]) == item.getUserId()) {
							mCheckedUsers.add(item);
							break;
						}
					}
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn: {

			// In mode 0 Cancel returns the current selection just like Done.
			if (crowdType == 0) {
				setCheckFriendsStr();
				Intent intent = new Intent();
				intent.putExtra("friends", mCheckFriendsStr);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				setResult(RESULT_CANCELED); // 创建亲子圈时如果点击关闭，不需要带会任何参数回去了
				finish();
			}
		}

			break;
		case R.id.done_btn: {
			if (crowdType == 0) {
				setCheckFriendsStr();
				Intent intent = new Intent();
				intent.putExtra("friends", mCheckFriendsStr);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				String msg = bulidUids();
				// bulidUids adds a comma after every id, so no comma means nothing was selected;
				// the toast shows and the screen stays open.
				if (!msg.contains(",")) {
					Toast.makeText(this, getString(R.string.no_friend_selected), Toast.LENGTH_LONG).show();
					return;
				}
				RequestParams params = new RequestParams();
				params.put("uids", msg);

				new LoadCrowdMembersTask(this, this).execute(params);
			}

		}
			break;
		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_friends);
		getIntents();
		initView();
		setupListeners();
		// Created before readAllFriends and the adapter, which both read these collections; the
		// adapter starts with the empty sections loadDatas gives for empty mUsers.
		mCheckMap = new HashMap<Long, Boolean>();
		mUsers = new ArrayList<User>();
		mTempUsers = new ArrayList<User>();
		adapter = new CheckFriendsAdapter(CheckFriendsActivity.this, loadDatas(), this);
		mListView.setAdapter(adapter);
		if (crowdType == 1) {
			title.setText(getString(R.string.title_add_fimaly));
		} else if (crowdType == 2) {
			title.setText(getString(R.string.title_add_lover));
		}
		readAllFriends();
		// Called after readAllFriends so restored selections show in the strip.
		friendGallery();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		CheckBox multipleCheckbox = (CheckBox) itemView.findViewById(R.id.multiple_checkbox);
		User multipleSelectedUser = adapter.getUser(position);
		// Single-select mode: clearing the map and list before the toggle leaves at most one user
		// checked, and tapping the checked row leaves none. The adapter is refreshed so other rows
		// redraw unchecked.
		if (crowdType == 2) {
			mCheckMap.clear();
			mCheckedUsers.clear();
			multipleCheckbox.toggle();
			if (multipleCheckbox.isChecked()) {
				mCheckMap.put(multipleSelectedUser.getUserId(), multipleCheckbox.isChecked());
				mCheckedUsers.add(multipleSelectedUser);
			}
			friendGallery();
			adapter.notifyDataSetChanged();
		} else {
			multipleCheckbox.toggle();

			// Multi-select records the new checkbox state for this id; the strip is rebuilt only
			// when mCheckedUsers actually changes.
			mCheckMap.put(multipleSelectedUser.getUserId(), multipleCheckbox.isChecked());
			if (multipleCheckbox.isChecked()) {
				if (!mCheckedUsers.contains(multipleSelectedUser)) {
					mCheckedUsers.add(multipleSelectedUser);
					friendGallery();
				}
				Iterator<Boolean> iterator = mCheckMap.values().iterator();
				while (iterator.hasNext()) {
					if (!iterator.next().booleanValue()) {
						break;
					}
				}

			} else {
				if (mCheckedUsers.contains(multipleSelectedUser)) {
					mCheckedUsers.remove(multipleSelectedUser);
					friendGallery();
				}
			}

		}

	}

	@Override
	protected void onStop() {

		// Only mode 0 saves the selection, matching the restore in readAllFriends.
		if (crowdType == 0) {
			setSelectUser(CheckFriendsActivity.this);// 保存历史联系人
		}
		super.onStop();
	}

	/**
	 * Saves checked ids in mUsers order, comma-joined with no trailing comma, e.g. "7,9". An empty
	 * selection stores "", which getLastSelectUsers ignores. commit writes synchronously before
	 * onStop returns.
	 */
	public void setSelectUser(Context context) {
		SharedPreferences.Editor editor = getSharedPreferences("hupan", 0).edit();

		String stringSet = new String();
		for (int i = 0; i < mUsers.size(); i++) {
			long s = mUsers.get(i).getUserId();
			boolean tempo;
			if (mCheckMap.get(s) != null) {
				tempo = mCheckMap.get(s).booleanValue();
			} else {
				tempo = false;
			}

			if (tempo) {
				if (TextUtils.isEmpty(stringSet)) {
					stringSet = Long.toString(s);
				} else {
					stringSet = stringSet + "," + Long.toString(s);
				}

			}

		}
		editor.putString("LastSelectUser", stringSet);
		editor.commit();

	}

}
