/*
 * Handles the reply to removing a member from the lover crowd. When data.success lists a removed
 * user, it quits the local relation between that user and mLoverCrowd, deletes that crowd type's
 * OfflineTopic rows and moves the screen to state 1. An empty list puts the screen back to state
 * 3.
 */
package unnamed;

import android.content.Context;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.LoversSpaceManagerActivity;
import com.taobao.hupan.model.CrowdRelation;
import com.taobao.hupan.model.OfflineTopic;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrowdMemberRemoveCallback extends ApiRequest {
    final LoversSpaceManagerActivity activity;

    public CrowdMemberRemoveCallback(final LoversSpaceManagerActivity activity, final Context context) {
        super(context);
        this.activity = activity;
    }

    public void onSuccess(JSONObject response) {
        JSONObject data = JsonUtils.getObjectFromObject(response, "data");
        JSONArray removedList;
        long userId;
        CrowdRelation crowdRelation;

        removedList = JsonUtils.getArrayFromObject(data, "success");
        if(removedList.length() > 0){
            JSONObject removed = JsonUtils.getObjectFromArray(removedList, 0);
            if(removed != null){
                userId = JsonUtils.getLongFromObject(removed, "user_id");
                crowdRelation = new CrowdRelation();
                // The crowd id is taken from mLoverCrowd; only user_id is read from the response
                // entry.
                crowdRelation.setCrowdId(activity.mLoverCrowd.getCrowdId());
                crowdRelation.setUid(userId);
                CrowdDataHelper.quitCrowdRelation(crowdRelation);
                // The where clause is built from the crowd's type; for example, a type of 2 gives
                // "crowd_type=2".
                DatabaseManager.getInstance().delete(OfflineTopic.class, (new StringBuilder("crowd_type=")).append(activity.mLoverCrowd.getType()).toString(), null);
                activity.changeLoverManageState(1);
            }
        }else{
            activity.changeLoverManageState(3);
        }
    }

    @Override
    public String getUrl() {
        return activity.getString(R.string.url_crowdsmembsers, Long.valueOf(activity.mLoverCrowd.getCrowdId()));
    }
}
