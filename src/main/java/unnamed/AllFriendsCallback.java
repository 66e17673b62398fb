/*
 * Fetches the full friend list from the server, reconciles it with the friends the activity
 * already holds, saves both sets and refreshes the friend screen. onSuccess parses every entry
 * into a User and marks each local friend missing from the reply with relation status 4. It writes
 * the new and the dropped users to the database, then swaps the activity's list for the server
 * list and switches the empty hint and the manage buttons. onStart and onFinish show and hide the
 * loading frame around the request.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.FriendsActivity;
import com.taobao.hupan.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllFriendsCallback extends ApiRequest {

	final FriendsActivity activity;

	public AllFriendsCallback(FriendsActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onSuccess(JSONObject result) {
		JSONObject dataResult = JsonUtils.getObjectFromObject(result, "data");

		JSONArray friendList = JsonUtils.getArrayFromObject(dataResult,
				"friends");
		// When the reply has no "friends" array, nothing changes: no database write, and the list
		// and heading stay as they were.
		if (friendList != null) {
			List<User> tempList = new ArrayList<User>();
			for (int i = 0; i < friendList.length(); i++) {
				JSONObject objectEach = friendList.optJSONObject(i);
				User user = new User();
				ModelJsonParser.parseUserProfile(objectEach, user);
				tempList.add(user);
			}
			List<User> delList = new ArrayList<User>();
			boolean flag = false;
			// The count is read before mFriendList is cleared further down, so the comparison runs
			// against the old local list.
			int localCount = activity.mFriendList.size();
			for (int i = 0; i < localCount; i++) {
				User u = activity.mFriendList.get(i);
				flag = false;
				for (int j = 0; j < tempList.size(); j++) {
					User newUser = tempList.get(j);
					// Matching is by user id only. Example: local ids {1, 2, 3} and server ids {2,
					// 3} give user 1 status 4 and put it in delList.
					if (u.getUserId() == newUser.getUserId()) {
						flag = true;
						break;
					}
				}
				if (!flag) {
					// 服务器上已不存在的好友标记为已删除
					u.setRelationStatus(4);
					delList.add(u);
				}
			}
			if (!tempList.isEmpty()) {
				// 插入数据
				DatabaseManager.getInstance().replace(User.class, tempList);
			}
			if (!delList.isEmpty()) {
				DatabaseManager.getInstance().replace(User.class, delList);
			}
			// The count and heading use the server list alone, so friends just marked deleted are
			// not counted.
			activity.mFriendNums = tempList.size();
			if (activity.mFriendNums > 0) {
				activity.mFriendList.clear();
				activity.mFriendList.addAll(tempList);
				activity.mNoFriendText.setVisibility(View.GONE);
				activity.mManageButton.setVisibility(View.VISIBLE);
				activity.mDelButton.setVisibility(View.GONE);
				activity.mAdapter.notifyDataSetChanged();
			} else {
				// An empty reply still writes the dropped users above, then empties the list and
				// shows the no-friend hint.
				activity.mFriendList.clear();
				activity.mNoFriendText.setVisibility(View.VISIBLE);
				activity.mManageButton.setVisibility(View.GONE);
				activity.mDelButton.setVisibility(View.GONE);
				activity.mAdapter.notifyDataSetChanged();
			}
			activity.mHeadText.setText(activity.getString(R.string.friends_nums,
					activity.mFriendNums));
		}
	}

	@Override
	public void onStart() {
		// The loading frame appears only when there is nothing on screen yet, so a refresh over an
		// existing list does not cover it.
		if(activity.mFriendList.isEmpty()){
			activity.mFrameLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFinish() {
		activity.mFrameLayout.setVisibility(View.GONE);
		super.onFinish();
	}

	@Override
	public String getUrl() {
		return activity.getString(R.string.url_all_friends);
	}

}
