/*
 * Sends the add-friend request for the user shown in TAHomePageActivity and updates that activity
 * with the result. ApiRequest calls onStart and onFinish around the request. onStart shows the
 * activity's shared progress dialog, creating it on first use, and onFinish dismisses it.
 * onSuccess parses the friend profile from data.friend, stores it in the database and redraws the
 * relation area. When the relation status is 0, it also fetches the first page of topics.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.TAHomePageActivity;
import com.taobao.hupan.model.User;

import org.json.JSONObject;

public class AddFriendRequest extends ApiRequest {

    final TAHomePageActivity mActivity;

    public AddFriendRequest(TAHomePageActivity activity, Context context) {
        super(context);
        mActivity = activity;
    }

    @Override
    public void onStart() {
        // The dialog lives on the activity, so later requests reuse one instance rather than
        // stacking new ones. The last two flags make it indeterminate and cancelable.
        if (mActivity.mProgressDialog == null) {
            mActivity.mProgressDialog = ProgressDialog.show(context, null,
                    mActivity.getString(R.string.upload_avatar_progress),
                    true, true);
        } else {
            mActivity.mProgressDialog.show();
        }
        super.onStart();
    }

    @Override
    public void onFinish() {
        if (mActivity.mProgressDialog != null) {
            mActivity.mProgressDialog.dismiss();
        }
        super.onFinish();
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        JSONObject dataObj = JsonUtils.getObjectFromObject(jsonObject, "data");
        JSONObject friendObj = JsonUtils.getObjectFromObject(dataObj, "friend");
        User user = new User();
        ModelJsonParser.parseUserProfile(friendObj, user);
        // replace inserts the row for this user or overwrites it if one already exists.
        DatabaseManager.getInstance().replace(User.class, user.getContentValues());
        mActivity.mFriendInfo = user;
        int relationStatus = user.getRelationStatus();
        mActivity.isAdd = true;
        Toast.makeText(context, context.getString(R.string.add_friend_success), Toast.LENGTH_SHORT).show();
        // The second argument to initRelation tells it whether any topics are already loaded.
        if (mActivity.mTopicList.size() > 0) {
            mActivity.initRelation(relationStatus, true);
        } else {
            mActivity.initRelation(relationStatus, false);
        }
        // Relation status 0 triggers a topic request starting at id 0 with the activity's page
        // size.
        if (relationStatus == 0) {
            mActivity.requestTopic(0L, mActivity.mPageSize, false);
        }
    }

    @Override
    public String getUrl() {
        // The viewed user's id is formatted into the URL resource.
        return mActivity.getString(R.string.url_circle_notice_add, mActivity.mUserId);
    }
}
