/*
 * Shows a grid of family members and lets the user switch it into a delete mode. The family group
 * is the first stored Crowd with crowd_type 1, and its members come from the CrowdRelation rows
 * for that crowd, resolved through UserCache. onCreate fills the grid from the database, starts
 * FamilyMembersRequest, and registers a local broadcast receiver and a CrowdRelation table
 * listener, which onDestroy removes. The adapter's manage state is 1 for normal and 2 for delete
 * mode, and the manage and delete buttons are kept in step with it and with the member count.
 */
package com.taobao.hupan.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.obrilia.android.activity.BaseActivity;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseUtil;
import com.obrilia.android.database.IDataListener;
import com.taobao.hupan.R;
import com.taobao.hupan.adapter.FamilyManageAdapter;
import com.taobao.hupan.model.Crowd;
import com.taobao.hupan.model.CrowdRelation;
import com.taobao.hupan.model.OfflineTopic;
import com.taobao.hupan.model.User;
import com.taobao.hupan.model.UserCache;

import java.util.ArrayList;

import unnamed.CrowdAddDialogListener;
import unnamed.CrowdUserReceiver;
import unnamed.FamilyManageListener;
import unnamed.FamilyMembersRequest;
import unnamed.RequestParams;

public class FamilySpaceManagerActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, IDataListener,
		FamilyManageListener {
	public FamilyManageAdapter mFamilyAdapter;
	private GridView mGridView;
	public Button mDelButton;
	public Button mgBtn;
	public TextView mHeadText;
	private TextView mTitleText;
	/**
	 * Passed to the adapter and sent as the is_friend extra when a member's profile is opened.
	 */
	private boolean isFriend;

	private CrowdUserReceiver myFamilyReceiver;
	public Crowd mFamilyCrowd;

	/**
	 * Member count as of the last refresh; deleteFamily updates the header text but not this
	 * field.
	 */
	private int mFriendNums = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.float_btn_manage:
			// 删除家庭成员
			mDelButton.setVisibility(View.VISIBLE);
			mgBtn.setVisibility(View.GONE);
			mFamilyAdapter.setFamilyManageState(2);
			mFamilyAdapter.notifyDataSetChanged();
			break;
		case R.id.float_btn_delete_friend:
			// The delete button leaves delete mode: back to state 1, the same as cancelDelete.
			mgBtn.setVisibility(View.VISIBLE);
			mDelButton.setVisibility(View.GONE);
			mFamilyAdapter.setFamilyManageState(1);
			mFamilyAdapter.notifyDataSetChanged();
			break;
		case R.id.find_friend:
			findFriend();
			break;
		case R.id.friends_back_btn:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family);
		mGridView = (GridView) findViewById(R.id.family_grid);
		mgBtn = (Button) findViewById(R.id.float_btn_manage);
		mgBtn.setOnClickListener(this);

		mDelButton = (Button) findViewById(R.id.float_btn_delete_friend);
		mDelButton.setOnClickListener(this);

		mGridView.setOnItemClickListener(this);

		mHeadText = (TextView) findViewById(R.id.friend_head_counts);

		findViewById(R.id.friends_back_btn).setOnClickListener(this);
		findViewById(R.id.find_friend).setOnClickListener(this);
		mTitleText = (TextView) findViewById(R.id.my_name);
		mTitleText.setText(getString(R.string.my_family));
		
		// The crowd is looked up only if none was set; if no crowd_type 1 row exists it stays null
		// and the grid starts empty.
		if(mFamilyCrowd == null){
			mFamilyCrowd = DatabaseManager.getInstance().selectSingle(Crowd.class, null, "crowd_type=1", null, null, null, null, null);
		}
		mFamilyAdapter = new FamilyManageAdapter(this, this, isFriend);
		ArrayList<User> userInfoList = findFamily();
		mFamilyAdapter.setFamilyList(userInfoList);
		mGridView.setAdapter(mFamilyAdapter);
		mGridView.setVisibility(View.VISIBLE);
		// The count read here sets the initial buttons: none shows neither button, otherwise only
		// the manage button.
		mFriendNums = mFamilyAdapter.getFamilyList().size();

		// Runs with null params; the grid already shows database members while this request is in
		// flight.
		new FamilyMembersRequest(this, this).execute((RequestParams) null);

		// The crowd is handed to the adapter after the request starts.
		mFamilyAdapter.setFamilyCrowd(mFamilyCrowd);

		if (mFriendNums <= 0) {
			mgBtn.setVisibility(View.GONE);
			mDelButton.setVisibility(View.GONE);
		} else {
			mgBtn.setVisibility(View.VISIBLE);
			mDelButton.setVisibility(View.GONE);
			mFamilyAdapter.notifyDataSetChanged();
		}

		mHeadText.setText(getString(R.string.family_nums,
				mFamilyAdapter.getFamilyList().size()));

		myFamilyReceiver = new CrowdUserReceiver(this,null);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("hupan_action_crowd");
		// Listens only for the "hupan_action_crowd" local broadcast; onDestroy unregisters it.
		LocalBroadcastManager.getInstance(this).registerReceiver(myFamilyReceiver, filter);

		// Watches the CrowdRelation table by name; the same name is used to unregister in
		// onDestroy.
		DatabaseManager.getInstance().registeTableChangeListener(DatabaseUtil.getTableName(CrowdRelation.class), this);
	}

	@Override
	protected void onDestroy() {
		DatabaseManager.getInstance().unregisteTableChangeListener(DatabaseUtil.getTableName(CrowdRelation.class), this);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(myFamilyReceiver);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Only positions inside the family list open a profile, with the member's user id.
		if (position >= 0 && position < mFamilyAdapter.getFamilyList().size()) {
			// 跳转到个人主页
			Intent intent = new Intent(this, TAHomePageActivity.class);
			intent.putExtra("user_id", mFamilyAdapter.getFamilyList().get(position).getUserId());
			intent.putExtra("is_friend", isFriend);

			startActivity(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on resume picks up membership changes made while another screen was in front.
		changeFamilyManageState();
	}

	/**
	 * Recomputes the count from the adapter's list and keeps the current mode: with members, state
	 * 2 shows the delete button and any other state shows the manage button; with none both are
	 * hidden.
	 */
	public final void changeFamilyManageState() {
		mFriendNums = mFamilyAdapter.getFamilyList().size();

		if (mFriendNums <= 0) {
			mgBtn.setVisibility(View.GONE);
			mDelButton.setVisibility(View.GONE);
		} else {
			if (mFamilyAdapter.getFamilyManageState() == 2) {
				mgBtn.setVisibility(View.GONE);
				mDelButton.setVisibility(View.VISIBLE);
			} else {
				mgBtn.setVisibility(View.VISIBLE);
				mDelButton.setVisibility(View.GONE);
			}
		}
		mFamilyAdapter.notifyDataSetChanged();
		mHeadText.setText(getString(R.string.family_nums, mFriendNums));
	}

	private ArrayList<User> findFamily() {
		ArrayList<CrowdRelation> relationList = null;
		ArrayList<User> userList = new ArrayList<User>();
		if(mFamilyCrowd != null){
			String whereClause = "crowd_id=" + mFamilyCrowd.getCrowdId();
			// Rows whose relation_id equals -1004 are left out of the member list.
			whereClause += " and relation_id <> -1004";
			relationList = (ArrayList<CrowdRelation>) DatabaseManager.getInstance().select(CrowdRelation.class, null, whereClause, null, null, null, null, null);
		}
		if (relationList != null && relationList.size() > 0) {
			for (int i = 0; i < relationList.size(); i++) {
				CrowdRelation relation = relationList.get(i);
				// Members missing from UserCache are skipped, so the result can be shorter than
				// the relation rows; with no crowd it is an empty list, never null.
				User user = UserCache.getInstance().getUser(relation.getUid());
				if (user != null) {
					userList.add(user);
				}
			}
		}
		return userList;
	}

	private void findFriend() {
		// Opens a list dialog built from the choose_addcrowd array; CrowdAddDialogListener handles
		// the choice.
		new AlertDialog.Builder(this).setItems(R.array.choose_addcrowd,
				new CrowdAddDialogListener(this)).show();
	}

	/**
	 * Clears the stored family relations and the offline topics of this crowd type from the local
	 * database; it needs mFamilyCrowd to be set.
	 */
	public final void syncFamily() {
		DatabaseManager.getInstance().delete(CrowdRelation.class, "crowd_id=" + mFamilyCrowd.getCrowdId(), null);
		DatabaseManager.getInstance().delete(OfflineTopic.class, "crowd_type=" + mFamilyCrowd.getType(), null);
	}

	@Override
	public void dataChange(String tableName) {
		if(DatabaseUtil.getTableName(CrowdRelation.class).equals(tableName)){
		}
	}

	@Override
	public void cancelDelete() {
		mDelButton.setVisibility(View.GONE);
		mgBtn.setVisibility(View.VISIBLE);
		mFamilyAdapter
				.setFamilyManageState(1);
		mFamilyAdapter.notifyDataSetChanged();
	}

	@Override
	public void deleteFamily(int size) {
		if(size == 0){
			mgBtn.setVisibility(View.GONE);
			mDelButton.setVisibility(View.GONE);	
		}
		mHeadText.setText(getString(R.string.family_nums, size));
	}
}
