/*
 * Requests the members of the crowd whose type matches the activity's crowdType. For each member
 * returned, it broadcasts the user locally and stores the user and a crowd relation in the
 * database. The URL is built from the crowd row already in the database, so that row must exist
 * before the request runs. onSuccess sets loaded only when members came back, and onFinish then
 * closes the activity, either returning crowdType as the result or opening the screen for that
 * crowd type.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.CheckFriendsActivity;
import com.taobao.hupan.activity.FamilySpaceManagerActivity;
import com.taobao.hupan.activity.FriendsActivity;
import com.taobao.hupan.activity.LoversSpaceManagerActivity;
import com.taobao.hupan.model.Crowd;
import com.taobao.hupan.model.CrowdRelation;
import com.taobao.hupan.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadCrowdMembersTask extends ApiRequest{
    /**
     * Written by onSuccess and read by onFinish; it stays false when the member list is missing or
     * empty, and the activity then stays open.
     */
    private boolean loaded = false;

    final CheckFriendsActivity activity;

    public LoadCrowdMembersTask(CheckFriendsActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject json) {
        JSONObject dataObject = JsonUtils.getObjectFromObject(json, "data");
        JSONArray jsonArray = JsonUtils.getArrayFromObject(dataObject, "success");
        if (jsonArray != null && jsonArray.length() > 0) {
            // Both crowds are looked up once before the loop; type 1 pairs with the family crowd
            // and type 2 with the lovers crowd, matching the screens onFinish opens.
            Crowd family = DatabaseManager.getInstance().selectSingle(Crowd.class, null, "crowd_type= "+1, null, null, null, null, null);
            Crowd lovers = DatabaseManager.getInstance().selectSingle(Crowd.class, null, "crowd_type= "+2, null, null, null, null, null);

            JSONObject data;
            ArrayList<CrowdRelation> relations = new ArrayList<CrowdRelation>();
            ArrayList<User> users = new ArrayList<User>();
            // Parsing and both writes run inside one database transaction, which is ended in
            // finally even if parsing or saving throws.
            DatabaseManager.getInstance().beginTransaction();
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    data = JsonUtils.getObjectFromArray(jsonArray, i);
                    CrowdRelation relation = new CrowdRelation();
                    ModelJsonParser.parseCrowdRelation(data, relation);
                    User user = new User();
                    ModelJsonParser.parseUserProfile(data, user);
                    users.add(user);

                    // One local broadcast per member, carrying the crowd type and the parsed user,
                    // is sent inside the loop before anything is written.
                    Intent intent = new Intent("hupan_action_crowd");
                    intent.putExtra("crowd_type", activity.crowdType);
                    intent.putExtra("user", user);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                    // Type 1 takes the family crowd's id and any other type the lovers crowd's id;
                    // if that crowd row is absent, the relation's crowd id is left unset.
                    if (activity.crowdType == 1) {
                        if (family != null) {
                            relation.setCrowdId(family.getCrowdId());
                        }
                    } else {
                        if (lovers != null) {
                            relation.setCrowdId(lovers.getCrowdId());
                        }
                    }
                    relations.add(relation);
                }
                DatabaseManager.getInstance().replace(User.class, users);
                // The second argument is true only for crowd type 2.
                CrowdDataHelper.saveRelations(relations, activity.crowdType == 2);
            } finally {
                DatabaseManager.getInstance().endTransaction();
            }

            loaded = true;
        }
    }

    @Override
    public String getUrl() {
        // Requires a crowd row with the activity's crowdType; the selectSingle result is used
        // without a null check.
        Crowd crowd = DatabaseManager.getInstance().selectSingle(Crowd.class, null, "crowd_type= " + activity.crowdType, null, null, null, null, null);
        return activity.getString(R.string.url_crowdsmembsers, crowd.getCrowdId());
    }

    @Override
    public void onFinish() {
        // mIsComeFromAdd wins: the activity returns crowdType as its result code and closes.
        // Otherwise type 2 opens the lovers manager, type 1 the family manager, and any other type
        // FriendsActivity with crowd_type 1; every path finishes the activity.
        if (loaded) {
            if (activity.mIsComeFromAdd) {
                activity.setResult(activity.crowdType);
                activity.finish();
            } else if (activity.crowdType == 2) {
                Intent intent = new Intent(activity, LoversSpaceManagerActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }else if (activity.crowdType == 1){
                Intent intent = new Intent(activity, FamilySpaceManagerActivity.class);
                activity.startActivity(intent);
                activity.finish();
            } else {
                Intent intent = new Intent(activity, FriendsActivity.class);
                intent.putExtra("crowd_type", 1);
                activity.startActivity(intent);
                activity.finish();
            }
        }
        super.onFinish();
    }
}
