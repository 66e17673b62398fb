/*
 * Handles the reply to a member request on the lover crowd. The first entry of data.members is
 * stored as a CrowdRelation through CrowdDataHelper and shown, and the screen moves to state 3. An
 * empty members array instead calls syncLover and returns the screen to state 1.
 */
package unnamed;

import android.content.Context;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.LoversSpaceManagerActivity;
import com.taobao.hupan.model.CrowdRelation;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrowdMemberAddCallback extends ApiRequest {
    final LoversSpaceManagerActivity activity;

    public CrowdMemberAddCallback(final LoversSpaceManagerActivity activity, final Context context) {
        super(context);
        this.activity = activity;
    }

    public void onSuccess(JSONObject response) {
        JSONObject data = JsonUtils.getObjectFromObject(response, "data");
        JSONArray members;
        long userId;
        CrowdRelation relation;
        JSONArray crowdIds;
        members = JsonUtils.getArrayFromObject(data, "members");
        // Only index 0 is read, and further members are ignored. If that first entry is null,
        // neither state change happens.
        if(members.length() > 0){
            JSONObject member = JsonUtils.getObjectFromArray(members, 0);
            if(member != null){
                userId = JsonUtils.getLongFromObject(member, "user_id");
                relation = new CrowdRelation();
                crowdIds = JsonUtils.getArrayFromObject(member, "crowd_ids");
                // Without crowd_ids, no crowd id is set on the relation.
                if(crowdIds != null)
                {
                    relation.setCrowdId(JsonUtils.getIntFromArray(crowdIds, 0));
                }
                relation.setUid(JsonUtils.getLongFromObject(member, "user_id"));
                relation.setRelationId(JsonUtils.getIntFromObject(member, "crowd_relation"));
                CrowdDataHelper.saveRelation(relation, true);
                activity.showLover(userId);
                activity.changeLoverManageState(3);
            }
        }else{
            activity.syncLover();
            activity.changeLoverManageState(1);
        }
    }

    @Override
    public String getUrl() {
        // Uses the same url_crowdsmembsers resource as CrowdMemberRemoveCallback, formatted with
        // the lover crowd id.
        return activity.getString(R.string.url_crowdsmembsers, Long.valueOf(activity.mLoverCrowd.getCrowdId()));
    }
}
