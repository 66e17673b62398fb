/*
 * Handles the response to a request built from the lover crowd's id. When the server's data object
 * reports update as true, it deletes the Topic rows matching crowd_type=2. Otherwise local data is
 * left as it is.
 */
package unnamed;

import android.content.Context;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.LoversSpaceManagerActivity;
import com.taobao.hupan.model.Topic;

import org.json.JSONObject;

public class CancelLoverTopicCallback extends ApiRequest {
    final LoversSpaceManagerActivity activity;

    public CancelLoverTopicCallback(final LoversSpaceManagerActivity loversspacemanageractivity, final Context context) {
        super(context);
        activity = loversspacemanageractivity;
    }

    public void onSuccess(JSONObject jsonobject) {
        JSONObject jsonobject1 = JsonUtils.getObjectFromObject(jsonobject, "data");
        boolean flag = JsonUtils.getBooleanFromObject(jsonobject1, "update");
        if(flag)
            DatabaseManager.getInstance().delete(Topic.class, "crowd_type=2", null);
    }

    /**
     * The crowd id from mLoverCrowd is formatted into the url_cancellovertopic string, so
     * mLoverCrowd must be set before the URL is built.
     */
    public String getUrl() {
        return activity.getString(R.string.url_cancellovertopic, Long.valueOf(activity.mLoverCrowd.getCrowdId()));
    }
}
