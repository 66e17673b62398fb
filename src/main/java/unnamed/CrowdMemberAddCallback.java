package unnamed;

import android.content.Context;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.LoversSpaceManagerActivity;
import com.taobao.hupan.model.CrowdRelation;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrowdMemberAddCallback extends ApiRequest {
    final LoversSpaceManagerActivity activity;

    public CrowdMemberAddCallback(final LoversSpaceManagerActivity loversspacemanageractivity, final Context context) {
        super(context);
        activity = loversspacemanageractivity;
    }

    public void onSuccess(JSONObject jsonobject) {
        JSONObject jsonobject2 = JsonUtils.getObjectFromObject(jsonobject, "data");
        JSONArray jsonarray;
        long l;
        CrowdRelation crowdrelation;
        JSONArray jsonarray1;
        jsonarray = JsonUtils.getArrayFromObject(jsonobject2, "members");
        // Only the first member is handled, and the screen then moves to state 3. An empty list
        // resyncs the lover and moves to state 1.
        if(jsonarray.length() > 0){
            JSONObject jsonobject1 = JsonUtils.getObjectFromArray(jsonarray, 0);
            if(jsonobject1 != null){
                l = JsonUtils.getLongFromObject(jsonobject1, "user_id");
                crowdrelation = new CrowdRelation();
                jsonarray1 = JsonUtils.getArrayFromObject(jsonobject1, "crowd_ids");
                if(jsonarray1 != null)
                {
                    // The crowd id comes from the first element of crowd_ids. Without that array
                    // the relation keeps its default crowd id.
                    crowdrelation.setCrowdId(JsonUtils.getIntFromArray(jsonarray1, 0));
                }
                crowdrelation.setUid(JsonUtils.getLongFromObject(jsonobject1, "user_id"));
                crowdrelation.setRelationId(JsonUtils.getIntFromObject(jsonobject1, "crowd_relation"));
                CrowdDataHelper.saveRelation(crowdrelation, true);
                activity.showLover(l);
                activity.changeLoverManageState(3);
            }
        }else{
            activity.syncLover();
            activity.changeLoverManageState(1);
        }
    }

    @Override
    public String getUrl() {
        return activity.getString(R.string.url_crowdsmembsers, Long.valueOf(activity.mLoverCrowd.getCrowdId()));
    }
}
