/*
 * Requests the navigation topic list, and when it parses to at least one topic it caches the raw
 * data in preferences and shows the topics in the entry screen's list.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.EntryActivity;
import com.taobao.hupan.model.Topic;

import java.util.ArrayList;

import org.json.JSONObject;

public class NavTopicRequest extends ApiRequest {

    final EntryActivity mActivity;

    public NavTopicRequest(EntryActivity activity, Context context) {
        super(context);
        mActivity = activity;
    }

    @Override
    public String getUrl() {
        return mActivity.getString(R.string.url_nav_topic);
    }

    @Override
    public void onSuccess(JSONObject response) {
        response = JsonUtils.getObjectFromObject(response, "data");
        ArrayList<Topic> list = new ArrayList<Topic>();
        // Parses the topics under data into a new list, so the list already on screen is untouched
        // until the parse gives results.
        ModelJsonParser.parseTopicList(response, list, 0);
        // An empty result leaves both the saved preference and the displayed list as they were.
        if (list.size() > 0) {
            SharedPreferences prefs = mActivity.getSharedPreferences("hupan", Context.MODE_PRIVATE);
            Editor editor = prefs.edit();
            // Stores the raw data object's JSON text under navi_topic, so the cached copy matches
            // what was parsed.
            editor.putString("navi_topic", response.toString());
            editor.commit();

            // Replaces the contents in place, so the adapter keeps working on the same list
            // object.
            mActivity.mTopicList.clear();
            mActivity.mTopicList.addAll(list);
            mActivity.mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure(FailType failType, int errorCode, String message, JSONObject rawData) {

    }
}
