package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.AddFriendFromContactsActivity;
import com.taobao.hupan.model.Contact;
import com.taobao.hupan.model.Crowd;
import com.taobao.hupan.model.CrowdRelation;
import com.taobao.hupan.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds the user of one phone-book contact to the family or lover crowd of the screen, as
 * LoadCrowdMembersTask does for CheckFriendsActivity. On success the members and their relations
 * are stored, announced with "hupan_action_crowd", and the contact can no longer be added.
 */
public class AddCrowdMembersCallback extends ApiRequest {
    final AddFriendFromContactsActivity activity;
    final Contact contact;

    public AddCrowdMembersCallback(AddFriendFromContactsActivity activity, Context context, Contact contact) {
        super(context);
        this.activity = activity;
        this.contact = contact;
    }

    @Override
    public void onSuccess(JSONObject json) {
        // A missing or empty success array ends here: nothing is stored or broadcast and the
        // contact stays addable.
        JSONArray jsonArray = JsonUtils.getArrayFromObject(JsonUtils.getObjectFromObject(json, "data"), "success");
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }
        // Each entry is parsed twice, as a relation and as a user profile, and every relation gets
        // the local crowd's id, overwriting whatever the parser set.
        Crowd crowd = getCrowd();
        ArrayList<CrowdRelation> relations = new ArrayList<CrowdRelation>();
        ArrayList<User> users = new ArrayList<User>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject data = JsonUtils.getObjectFromArray(jsonArray, i);
            CrowdRelation relation = new CrowdRelation();
            ModelJsonParser.parseCrowdRelation(data, relation);
            relation.setCrowdId(crowd.getCrowdId());
            relations.add(relation);
            User user = new User();
            ModelJsonParser.parseUserProfile(data, user);
            users.add(user);
            // One broadcast goes out per member, inside the loop and before the users are written
            // to the database.
            Intent intent = new Intent("hupan_action_crowd");
            intent.putExtra("crowd_type", activity.mCrowdType);
            intent.putExtra("user", user);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
        // All users are replaced in one call, then the relations are saved with true only for
        // crowd type 2, the type that also picks the lover message.
        DatabaseManager.getInstance().replace(User.class, users);
        CrowdDataHelper.saveRelations(relations, activity.mCrowdType == 2);
        contact.setmIsCanCrowdAdd(false);
        activity.mIsAddSuccess = true;
        activity.friendsAdapter.notifyDataSetChanged();
        Toast.makeText(context, context.getString(activity.mCrowdType == 2 ? R.string.add_to_lover_crowd_success
                : R.string.add_to_family_crowd_success), Toast.LENGTH_SHORT).show();
    }

    // The local crowd row of the screen's crowd type.
    private Crowd getCrowd() {
        // Queried again on every call; for crowd type 2 the where clause reads crowd_type= 2. Both
        // getUrl and onSuccess read this row's id, so it must exist.
        return DatabaseManager.getInstance().selectSingle(Crowd.class, null, "crowd_type= " + activity.mCrowdType,
                null, null, null, null, null);
    }

    @Override
    public String getUrl() {
        // The URL is built from the local crowd's id; the contact plays no part in it.
        return context.getString(R.string.url_crowdsmembsers, getCrowd().getCrowdId());
    }
}
