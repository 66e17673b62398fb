/*
 * Sends a refusal for one user's friend request and updates the suggested-friends adapter. Success
 * needs a top-level code of 200 and a true "data" value. The user is then given status 3, saved,
 * taken off the list, and the title is shown or hidden. onStart marks the user's row as loading
 * and onFinish clears that mark.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.FoundMoreFriendsActivity;
import com.taobao.hupan.model.User;

import org.json.JSONObject;

public class RefuseFriendCallback extends ApiRequest {

	final FoundMoreFriendsActivity.ShakeAdapter adapter;
	User user = null;
	/**
	 * Captured in the constructor for the URL and the loading entry; a null user makes the
	 * constructor throw a NullPointerException.
	 */
	long userId = 0;

	public RefuseFriendCallback(
			FoundMoreFriendsActivity.ShakeAdapter adapter,
			User user,
			Context context) {
		super(context);
		this.adapter = adapter;
		this.user = user;
		userId = user.getUserId();
	}

	@Override
	public void onSuccess(JSONObject result) {
		int code = JsonUtils.getIntFromObject(result, "code");
		if (code == 200) {
			// Here "data" is read as a boolean at the top level instead of as a nested object.
			boolean status = JsonUtils.getBooleanFromObject(result, "data");
			if (status) {
				adapter.activity.isAddOrRefuse = true;
				user.setRelationStatus(3);
				DatabaseManager.getInstance().update(User.class,
						user.getContentValues());
				adapter.activity.mFriendList.remove(user);
				Toast.makeText(adapter.activity,
						adapter.activity.getString(R.string.operate_success),
						Toast.LENGTH_SHORT).show();
				// The title is shown only while suggestions remain in the list.
				if (adapter.activity.mFriendList.isEmpty()) {
					adapter.activity.setTitleGone();
				}else{
					adapter.activity.setTitleVisible();
				}
			} else {
				Toast.makeText(adapter.activity,
						adapter.activity.getString(R.string.refuse_friend_failed),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(adapter.activity,
					adapter.activity.getString(R.string.refuse_friend_failed),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public String getUrl() {
		// The user id is formatted into the URL string resource.
		return adapter.activity.getString(R.string.url_refuse_add, userId);
	}

	@Override
	public void onStart() {
		adapter.setLoadingItem(userId);
		super.onStart();
	}

	@Override
	public void onFinish() {
		// The adapter is notified only when an entry for this user was actually removed.
		if (adapter.loadingList.remove(userId)) {
			adapter.notifyDataSetChanged();
		}
		super.onFinish();
	}
}
