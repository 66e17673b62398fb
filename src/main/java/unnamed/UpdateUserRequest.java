/*
 * Loads the viewed user's profile from a URL the caller supplies, updates the database row and
 * refreshes TAHomePageActivity through initFriendInfo. The new name is copied into every loaded
 * topic by that user and sent in a MESSAGE_MODIFY_USERNAME broadcast carrying user_id and
 * user_name. When the relation status is not 0, it chains a CommonFriendsRequest with null params
 * and sets isRequestSuccess.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.activity.TAHomePageActivity;
import com.taobao.hupan.model.User;

import org.json.JSONObject;

public class UpdateUserRequest extends ApiRequest {

    final TAHomePageActivity mActivity;
    private String mUrl = null;

    public UpdateUserRequest(TAHomePageActivity activity, Context context, String url) {
        super(context);
        mActivity = activity;
        mUrl = url;
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        JSONObject infoObj = JsonUtils.getObjectFromObject(jsonObject, "data");
        User user = new User();
        ModelJsonParser.parseUserProfile(infoObj, user);
        DatabaseManager.getInstance().update(User.class, user.getContentValues());
        mActivity.initFriendInfo(user);
        // A null topic list skips both the rename and the adapter refresh.
        if (mActivity.mTopicList != null) {
            int count = mActivity.mTopicList.size();
            for (int i = 0; i < count; i++) {
                if (mActivity.mTopicList.get(i).getUserId() == user.getUserId()) {
                    mActivity.mTopicList.get(i).setUserName(user.getUserName());
                }
            }
            mActivity.mAdapter.notifyDataSetChanged();
        }

        Intent intent = new Intent("com.taobao.hupan.MESSAGE_MODIFY_USERNAME");
        intent.putExtra("user_id", user.getUserId());
        intent.putExtra("user_name", user.getUserName());
        mActivity.sendBroadcast(intent);
        if (user.getRelationStatus() != 0) {
            new CommonFriendsRequest(mActivity, context).execute((RequestParams)null);
            mActivity.isRequestSuccess = true;
        }
    }

    @Override
    public String getUrl() {
        return mUrl;
    }
}
