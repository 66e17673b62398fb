/*
 * Sends a friend request to a user found by shaking; on success the new friend's profile is stored
 * and the shake list marks that user as a friend.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.ShakeActivity;
import com.taobao.hupan.model.User;

import org.json.JSONObject;

public class ShakeAddFriendCallback extends ApiRequest {
    /**
     * The adapter gives access to its ShakeActivity, whose list and selected item are updated on
     * success.
     */
    final ShakeActivity.ShakeAdapter adapter;
    /**
     * The target user's id, set once at construction and used only to build the URL.
     */
    private long userId;

    public ShakeAddFriendCallback(ShakeActivity.ShakeAdapter adapter, Context context, long userId) {
        super(context);
        this.adapter = adapter;
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        // The user id fills the placeholder in url_circle_notice_add.
        return this.adapter.activity.getString(R.string.url_circle_notice_add, this.userId);
    }

    @Override
    public void onSuccess(JSONObject response) {
        // The friend profile from the response is saved locally before the list is updated.
        JSONObject friend = JsonUtils.getObjectFromObject(JsonUtils.getObjectFromObject(response, "data"), "friend");
        User user = new User();
        ModelJsonParser.parseUserProfile(friend, user);
        DatabaseManager.getInstance().replace(User.class, user.getContentValues());
        // Marks the activity's mPositionItem, which was set by the click that sent this request.
        this.adapter.activity.mPositionItem.setFriend(true);
        // Redraws the list so the item's new friend state shows.
        this.adapter.activity.mAdapter.notifyDataSetChanged();
        Toast.makeText(this.adapter.activity, this.adapter.activity.getString(R.string.add_friend_success), Toast.LENGTH_SHORT).show();
    }
}
