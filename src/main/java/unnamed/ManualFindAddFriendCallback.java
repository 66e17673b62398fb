/*
 * Request for adding targetUserId as a friend from ManualFindActivity; its URL is formatted from
 * the target id. On success it stores the returned friend profile, marks the activity's entry at
 * mPosition as a friend, refreshes the list and shows a toast. Failure handling is inherited from
 * ApiRequest.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.ManualFindActivity;
import com.taobao.hupan.model.User;

import org.json.JSONObject;

/**
 * Handles the friend request response for targetUserId.
 */
public class ManualFindAddFriendCallback extends ApiRequest {
    final ManualFindActivity activity;
    private long targetUserId = -1L;

    public ManualFindAddFriendCallback(final ManualFindActivity activity, final Context context, final long targetUserId) {
        super(context);
        this.activity = activity;
        this.targetUserId = targetUserId;
    }

    /**
     * Empty on purpose, so this request does nothing when it starts.
     */
    public void onStart() {
    }

    public void onSuccess(JSONObject response) {
        User friend;
        // getObjectFromObject yields null for a missing data or friend object, and
        // parseUserProfile then receives null.
        JSONObject data = JsonUtils.getObjectFromObject(response, "data");
        JSONObject friendObject = JsonUtils.getObjectFromObject(data, "friend");
        friend = new User();
        ModelJsonParser.parseUserProfile(friendObject, friend);
        // The friend's profile from the response replaces any stored copy.
        DatabaseManager.getInstance().replace(User.class, friend.getContentValues());
        // mPosition is read when the response arrives, so at that point it must still point at the
        // row the request was made for.
        this.activity.mUserInfoList.get(this.activity.mPosition).setFriend(true);
        this.activity.mAdapter.notifyDataSetChanged();
        Toast.makeText(context, context.getString(R.string.add_friend_success), Toast.LENGTH_SHORT).show();
    }

    public String getUrl() {
        return activity.getString(R.string.url_circle_notice_add, Long.valueOf(targetUserId));
    }
}
