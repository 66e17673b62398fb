/*
 * Requests the friend list. On success, each element of data.friends is turned into a User by
 * ModelJsonParser, and the whole list is written to the local database in one replace call.
 * Failures are ignored.
 */
package unnamed;

import android.content.Context;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class FriendsRequest extends ApiRequest {
	public FriendsRequest(Context context) {
		super(context);
	}

	@Override
	public void onFailure(FailType failtype, int what, String desc, JSONObject errResponse) {
	}

	@Override
	public void onSuccess(JSONObject jsonObj) {
		JSONObject data = JsonUtils.getObjectFromObject(jsonObj, "data");
		JSONArray friends = JsonUtils.getArrayFromObject(data, "friends");

		// A missing "friends" array skips the write. An empty array also writes nothing, because
		// the list stays empty.
		if (friends != null) {
			List<User> users = new ArrayList<User>();
			for (int i = 0; i < friends.length(); i++) {
				JSONObject friend = friends.optJSONObject(i);
				User u = new User();
				ModelJsonParser.parseUserProfile(friend, u);
				users.add(u);
			}
			if (users.size() > 0) {
				DatabaseManager.getInstance().replace(User.class, users);
			}
		}
	}

	@Override
	public String getUrl() {
		return context.getString(R.string.url_all_friends);
	}
}
