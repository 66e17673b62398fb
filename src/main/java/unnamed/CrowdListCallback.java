/*
 * Loads the user's crowds for the family sharing screen, saves them, and decides what to show
 * next. Each crowd in data.crowds is parsed and stored. A crowd whose type equals the screen's
 * crowd type becomes activity.mCrowd, and the last match wins. onFinish either shows an empty
 * state when no crowd was chosen, or sets the cover and starts a CrowdMembersCallback, which needs
 * mCrowd for its URL.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.ShareListFamilyActivity;
import com.taobao.hupan.model.Crowd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrowdListCallback extends ApiRequest{
    final ShareListFamilyActivity activity;

    public CrowdListCallback(ShareListFamilyActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject obj) {
        JSONObject temp = JsonUtils.getObjectFromObject(obj, "data");
        JSONArray array = JsonUtils.getArrayFromObject(temp, "crowds");
        // A missing or empty array leaves mCrowd and the database untouched.
        if (array != null && array.length() > 0) {
            int size = array.length();
            List<Crowd> crowds = new ArrayList<Crowd>();
            for (int i = 0; i < size; i++) {
                JSONObject item = array.optJSONObject(i);
                Crowd crowd = new Crowd();
                ModelJsonParser.parseCrowd(item, crowd);
                crowds.add(crowd);
                if (crowd.getType() == activity.mCrowdType) {
                    activity.mCrowd = crowd;
                }
            }

            DatabaseManager.getInstance().replace(Crowd.class, crowds);
        }
    }

    @Override
    public String getUrl() {
        return activity.getString(R.string.url_hupan_crowds);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The friends image stays hidden until CrowdMembersCallback.onFinish shows it again.
        activity.mFriendsImage.setVisibility(View.GONE);
    }

    @Override
    public void onFinish() {
        if (activity.mCrowd == null) {
            activity.setCrowdNone();
        } else {
            activity.setCrowdCover();
            CrowdMembersCallback crowdMembersCallback = new CrowdMembersCallback(activity, activity);
            crowdMembersCallback.execute((RequestParams) null);
        }
    }
}
