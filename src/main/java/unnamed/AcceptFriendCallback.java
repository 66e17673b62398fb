/*
 * A request callback tied to one row of the found-friends adapter: onStart marks the user's row
 * loading, getUrl puts the user id into the accept URL, onSuccess stores the returned profile and
 * updates the activity's list and title, and onFinish clears the loading mark. The userId field
 * keeps these hooks on the same id even if the User object changes.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.FoundMoreFriendsActivity;
import com.taobao.hupan.model.User;

import org.json.JSONObject;

/**
 * Accepts the friend request of one user in the ShakeAdapter list.
 */
public class AcceptFriendCallback extends ApiRequest {

	final FoundMoreFriendsActivity.ShakeAdapter adapter;
	User user = null;
	long userId = 0;

	public AcceptFriendCallback(
			FoundMoreFriendsActivity.ShakeAdapter adapter,
			User user,
			Context context) {
		super(context);
		this.adapter = adapter;
		this.user = user;
		// userId is taken once here. It builds the URL and marks the loading row.
		userId = user.getUserId();
	}

	@Override
	public void onSuccess(JSONObject result) {
		JSONObject object = JsonUtils.getObjectFromObject(result, "data");
		object = JsonUtils.getObjectFromObject(object, "friend");
		User userNew = new User();
		ModelJsonParser.parseUserProfile(object, userNew);
		// The database gets the profile the server returns, not the passed user.
		DatabaseManager.getInstance().update(User.class,
				userNew.getContentValues());
		adapter.activity.isAddOrRefuse = true;
		// The row is removed by the User object that was passed in.
		adapter.activity.mFriendList.remove(user);
		Toast.makeText(adapter.activity,
				adapter.activity.getString(R.string.add_friend_success),
				Toast.LENGTH_SHORT).show();
		// An empty list hides the title; any remaining friend keeps it visible.
		if (adapter.activity.mFriendList.isEmpty()) {
			adapter.activity.setTitleGone();
		}else{
			adapter.activity.setTitleVisible();
		}
	}

	@Override
	public String getUrl() {
		return context.getResources().getString(R.string.url_circle_notice_add,
				userId);
	}

	@Override
	public void onStart() {
		// The row is marked as loading before the base onStart runs.
		adapter.setLoadingItem(userId);
		super.onStart();
	}

	@Override
	public void onFinish() {
		// The list redraws only when this id was actually in loadingList.
		if (adapter.loadingList.remove(userId)) {
			// The remove above boxes the long userId to a Long, so it removes by value, never by
			// index.
			adapter.notifyDataSetChanged();
		}
		super.onFinish();
	}
}
