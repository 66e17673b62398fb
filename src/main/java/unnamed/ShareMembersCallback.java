/*
 * Loads the members of one topic for the share members screen. Each object in the "data" array
 * becomes a User with avatar, id and name, which is appended to the activity's mUsers list. The
 * adapter is notified once after the loop. onFinish hides the progress bar whatever the result,
 * and onStart does nothing.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.ShareMembersActivity;
import com.taobao.hupan.model.User;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareMembersCallback extends ApiRequest {

    final ShareMembersActivity activity;

    public ShareMembersCallback(ShareMembersActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject obj) {
        JSONArray array = JsonUtils.getArrayFromObject(obj, "data");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                User user = new User();
                JSONObject jsonObject = JsonUtils.getObjectFromArray(array, i);
                user.setAvatar(JsonUtils.getStringFromObject(jsonObject, "avatar"));
                user.setUserId(JsonUtils.getLongFromObject(jsonObject, "user_id"));
                user.setUserName(JsonUtils.getStringFromObject(jsonObject, "name"));

                // Users are appended to any already in the list rather than replacing them.
                activity.mUsers.add(user);
            }

            activity.mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public String getUrl() {
        // The URL embeds activity.mTopicId.
        return activity.getString(R.string.url_share_members, activity.mTopicId);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {
        activity.mProgressBar.setVisibility(View.GONE);
    }

}
