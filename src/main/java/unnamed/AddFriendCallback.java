/*
 * Sends the add-friend request for userId and handles the answer in four steps: it writes the
 * returned profile to the local User table, puts it in UserCache, drops the matching row from the
 * activity's mAddFriendList and refreshes that list's adapter. It then shows a success toast.
 * getUrl supplies the address, and onSuccess receives the parsed JSON answer.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.AddFriendFromContactsActivity;
import com.taobao.hupan.model.User;
import com.taobao.hupan.model.UserCache;

import org.json.JSONObject;

/**
 * Adds the user of one phone-book contact as a friend. On success it stores the returned profile
 * and takes the contact off the add list.
 */
public class AddFriendCallback extends ApiRequest {
    final AddFriendFromContactsActivity activity;
    /**
     * The friend being added. It fills the URL and picks the list row to drop, whatever user id
     * the answer carries.
     */
    private long userId;

    public AddFriendCallback(AddFriendFromContactsActivity activity, Context context, long userId) {
        super(context);
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public void onSuccess(JSONObject json) {
        JSONObject friendObject = JsonUtils.getObjectFromObject(
                JsonUtils.getObjectFromObject(json, "data"), "friend");
        User friend = new User();
        ModelJsonParser.parseUserProfile(friendObject, friend);
        DatabaseManager.getInstance().replace(User.class, friend.getContentValues());
        UserCache.getInstance().addUser(friend.getUserId(), friend);
        // Only the first row whose user id matches is removed, and the break ends the loop before
        // the shifted indices matter. Example: ids [5, 9, 5] with userId 5 leave [9, 5].
        for (int i = 0; i < activity.mAddFriendList.size(); i++) {
            if (activity.mAddFriendList.get(i).getUserId() == userId) {
                activity.mAddFriendList.remove(i);
                break;
            }
        }
        // The adapter is told after the list changed, so the removed row leaves the screen.
        activity.friendsAdapter.notifyDataSetChanged();
        Toast.makeText(context, context.getString(R.string.add_friend_success), Toast.LENGTH_SHORT).show();
    }

    @Override
    public String getUrl() {
        // userId fills the format argument of the URL string resource.
        return context.getString(R.string.url_circle_notice_add, userId);
    }
}
