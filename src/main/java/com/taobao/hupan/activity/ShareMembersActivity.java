/*
 * Lists the users a topic was shared with. A positive "topicId" extra loads them through
 * ShareMembersCallback. Otherwise the "shareId" extra selects an OfflineTopic row, and its stored
 * JSON friend list is read, keeping only users found in UserCache. A missing row finishes the
 * screen. Tapping a row opens either the current user's own home page or the other user's page.
 */
package com.taobao.hupan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.obrilia.android.activity.BaseActivity;
import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.OfflineTopic;
import com.taobao.hupan.model.User;
import com.taobao.hupan.model.UserCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtils;
import unnamed.RequestParams;
import unnamed.ShareMembersAdapter;
import unnamed.ShareMembersCallback;

public class ShareMembersActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageButton mBackBtn;
	private ListView mFriendsList;
	public long mTopicId;
	public List<User> mUsers = new ArrayList<User>();
	public ShareMembersAdapter mAdapter;
	public ProgressBar mProgressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_members);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mTopicId = getIntent().getLongExtra("topicId", 0);
		mAdapter = new ShareMembersAdapter(this, this);
		mFriendsList = (ListView) findViewById(R.id.listview);
		mFriendsList.setAdapter(mAdapter);
		mFriendsList.setOnItemClickListener(this);
		mBackBtn = (ImageButton) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);

		if (mTopicId > 0) {
			new ShareMembersCallback(this, this).execute((RequestParams) null);
		} else {
			// mTopicId is reused to hold the offline share id. -1 means the extra is absent, and
			// then no lookup runs.
			mTopicId = getIntent().getLongExtra("shareId", -1);
			OfflineTopic shareOfflineRecord = null;
			if (mTopicId != -1) {
				shareOfflineRecord = DatabaseManager
						.getInstance()
						.selectSingle(OfflineTopic.class, null,
								"_id" + "=" + mTopicId, null,
								null, null, null, null);
			}
			if (shareOfflineRecord != null) {
				setUsers(shareOfflineRecord);
				mAdapter.notifyDataSetChanged();
				mProgressBar.setVisibility(View.GONE);
			} else {
				finish();
			}
		}
	}

	/**
	 * Expects data.friend_list as an array of objects with a user_id string, which Long.valueOf
	 * parses. A JSONException stops parsing but keeps the users added so far.
	 */
	private void setUsers(OfflineTopic offlineTopic) {
		try {
			JSONObject shareObject = new JSONObject(offlineTopic.getData());

			JSONObject dataObject = shareObject.getJSONObject("data");

			JSONArray friendList = JsonUtils.getArrayFromObject(dataObject,
					"friend_list");
			int count = friendList.length();

			for (int i = 0; i < count; i++) {
				long userId = Long.valueOf(JsonUtils.getStringFromObject(
						friendList.optJSONObject(i), "user_id"));
				User user = UserCache.getInstance().getUser(userId);
				if (user != null) {
					mUsers.add(user);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();

			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes mUsers, so the adapter must list users in the same order. The other
		// user's page receives the adapter row id as user_id.
		User user = mUsers.get(position);
		if (user.getUserId() == HupanApplication.getInstance().getCurrentUser()
				.getUserId()) {
			Intent intent = new Intent(this, HomePageActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, TAHomePageActivity.class);
			intent.putExtra("user_id", id);
			startActivity(intent);
		}
	}

}
