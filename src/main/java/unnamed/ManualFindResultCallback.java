/*
 * Runs a user search for the manual-find screen and drives its views through the request
 * lifecycle. The start hook hides the not-found view and shows progress, and the finish hook hides
 * progress again. A success fills the activity's user list from the response's "data" array and
 * refreshes the adapter. A failure, or a success that yields no users, shows the not-found view.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.taobao.hupan.activity.ManualFindActivity;
import com.taobao.hupan.model.User;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManualFindResultCallback extends ApiRequest{

    final ManualFindActivity activity;
    public ManualFindResultCallback(ManualFindActivity activity, Context context, String keyword) {
        super(context);
        this.activity = activity;
        this.keyword = keyword;
    }

    /**
     * Set by the constructor and returned unchanged as the request URL.
     */
    private String keyword = null;

    @Override
    public void onFailure(FailType type, int errCode, String errMsg, JSONObject errData) {
        activity.mNotFind.setVisibility(View.VISIBLE);
        super.onFailure(type, errCode, errMsg, errData);
    }

    @Override
    public void onSuccess(JSONObject jsonobject) {
        boolean isFound = false;
        // When "data" is missing, the previous list is left as it is, and only the not-found view
        // is shown.
        JSONArray jsonArray = JsonUtils.getArrayFromObject(jsonobject, "data");
        if (jsonArray != null) {
            // Cleared before parsing so a new search replaces earlier results rather than adding
            // to them.
            activity.mUserInfoList.clear();
            for (int i = 0, len = jsonArray.length(); i < len; i++){
                User userInfo = new User();
                JSONObject jsonObj =  JsonUtils.getObjectFromArray(jsonArray, i);
                ModelJsonParser.parseUserProfile(jsonObj, userInfo);
                activity.mUserInfoList.add(userInfo);
            }
            activity.mAdapter.notifyDataSetChanged();
            // An empty "data" array still clears the list and refreshes the adapter, but leaves
            // the flag false.
            if (activity.mUserInfoList.size() > 0) {
                isFound = true;
            }
        }
        if (!isFound) {
            activity.mNotFind.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getUrl() {
        // The keyword itself serves as the URL, so the caller must pass a complete request
        // address.
        return keyword;
    }


    @Override
    public void onStart() {
        activity.mNotFind.setVisibility(View.GONE);
        activity.mProgressBar.setVisibility(View.VISIBLE);
        super.onStart();
    }

    @Override
    public void onFinish() {
        // INVISIBLE rather than GONE keeps the bar's space in the layout between searches.
        activity.mProgressBar.setVisibility(View.INVISIBLE);
        super.onFinish();
    }
}
