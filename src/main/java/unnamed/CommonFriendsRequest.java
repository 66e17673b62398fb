/*
 * Fetches how many friends the viewed user shares with the current user and shows that count in
 * the activity's no-friend adapter. On failure the count is set to 0. That value is still
 * displayed, unlike the adapter's initial -1, which hides the text. The URL ends with a bare
 * question mark.
 */
package unnamed;

import android.content.Context;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.TAHomePageActivity;

import org.json.JSONObject;

public class CommonFriendsRequest extends ApiRequest {

    final TAHomePageActivity mActivity;

    public CommonFriendsRequest(TAHomePageActivity activity, Context context) {
        super(context);
        mActivity = activity;
    }

    @Override
    public void onFailure(FailType failType, int errorCode, String errorMessage, JSONObject error) {
        super.onFailure(failType, errorCode, errorMessage, error);
        mActivity.mNoFriendsAdapter.setCommonFriendsNum(0);
        mActivity.mNoFriendsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        JSONObject dataObj = JsonUtils.getObjectFromObject(jsonObject, "data");
        int commonFriendsNum = JsonUtils.getIntFromObject(dataObj, "common_friends_num");
        mActivity.mNoFriendsAdapter.setCommonFriendsNum(commonFriendsNum);
        mActivity.mNoFriendsAdapter.notifyDataSetChanged();
    }

    @Override
    public String getUrl() {
        // mFriendInfo must be set on the activity before the URL is built, since its user id is
        // read here.
        StringBuffer url = new StringBuffer(mActivity.getString(R.string.url_connections_num, mActivity.mFriendInfo.getUserId()));
        url.append("?");
        return url.toString();
    }
}
