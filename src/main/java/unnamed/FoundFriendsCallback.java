/*
 * Fetches suggested friends from a URL given by the caller and appends them to the activity's
 * list. A non-empty reply refreshes the adapter and shows the title. An empty one hides the title.
 * onFinish runs the base handling, then hides the progress layout.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.taobao.hupan.activity.FoundMoreFriendsActivity;
import com.taobao.hupan.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FoundFriendsCallback extends ApiRequest {

	final FoundMoreFriendsActivity activity;
	/**
	 * Set once in the constructor and returned unchanged by getUrl.
	 */
	String url = null;

	public FoundFriendsCallback(FoundMoreFriendsActivity activity, String url,
			Context context) {
		super(context);
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void onSuccess(JSONObject result) {
		JSONObject object = JsonUtils.getObjectFromObject(result, "data");
		JSONArray friend_array = JsonUtils.getArrayFromObject(object, "friends");
		int length = friend_array.length();
		List<User> list = new ArrayList<User>();
		for (int i = 0; i < length; i++) {
			JSONObject json = JsonUtils.getObjectFromArray(friend_array, i);
			User user = new User();
			ModelJsonParser.parseUserProfile(json, user);
			list.add(user);
		}
		if(list.size() > 0){
			// Users are appended, not swapped in, so repeated calls add to the same list with no
			// check for users already present.
			activity.mFriendList.addAll(list);
			activity.mAdapter.notifyDataSetChanged();
			activity.setTitleVisible();
		}else{
			// The title is hidden whenever this reply is empty, whatever the list already holds.
			activity.setTitleGone();
		}
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public void onFinish() {
		super.onFinish();
		activity.mProgressBarLayout.setVisibility(View.GONE);
	}

}
