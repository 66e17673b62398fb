/*
 * Loads a friend list from a URL given by the caller and replaces the activity's list with it,
 * updating the count heading. onStart shows the loading frame and onFinish hides it. onFailure
 * acts only on error code 400, putting either the server's message or a fallback hint into the
 * count text.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.FriendsActivity;
import com.taobao.hupan.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsListCallback extends ApiRequest {

	final FriendsActivity activity;
	private String url = null;

	public FriendsListCallback(FriendsActivity activity, Context context,
			String url) {
		super(context);
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void onStart() {
		activity.mFrameLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSuccess(JSONObject result) {
		JSONObject dataResult = JsonUtils.getObjectFromObject(result, "data");
		JSONArray friendList = JsonUtils.getArrayFromObject(dataResult,
				"friends");
		List<User> tempList = new ArrayList<User>();
		// The count is reset before parsing, so a reply with no "friends" array shows zero.
		activity.mFriendNums = 0;
		if (friendList != null) {
			for (int i = 0; i < friendList.length(); i++) {
				JSONObject objectEach = friendList.optJSONObject(i);
				User user = new User();
				ModelJsonParser.parseUserProfile(objectEach, user);
				tempList.add(user);
			}
			activity.mFriendNums = tempList.size();
		}
		// The list is cleared even when the array is missing, so such a reply leaves the screen
		// empty.
		activity.mFriendList.clear();
		activity.mFriendList.addAll(tempList);
		activity.mAdapter.notifyDataSetChanged();
		// 设置好友头衔
		activity.mHeadText.setText(activity.getString(R.string.friends_nums,
				activity.mFriendNums));
	}

	@Override
	public void onFailure(FailType type, int errorCode, String errorString,
			JSONObject data) {
		// Only code 400 is handled; this method leaves the screen untouched for any other code.
		if (400 == errorCode) {
			// The server text is shown only when it is present and mFriendName is null. Every
			// other case shows the not_each_friends_hint string.
			if (errorString != null && activity.mFriendName == null) {
				activity.mFriendsCountText.setText(errorString);
				activity.mFriendsCountText.setVisibility(View.VISIBLE);
			} else {
				activity.mFriendsCountText.setText(activity
						.getString(R.string.not_each_friends_hint));
				activity.mFriendsCountText.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onFinish() {
		activity.mFrameLayout.setVisibility(View.GONE);
	}

	@Override
	public String getUrl() {
		return url;
	}
}
