/*
 * Fetches the members of the current crowd for the family sharing screen and caches them. For each
 * entry in data.members it builds a User profile and a CrowdRelation tagged with the current crowd
 * id. Each user is copied into the cached User, or into a new one, and kept only when that copy
 * reports true. Relations are inserted and users replaced inside one database transaction.
 * onFinish then either requests the first page of topics when members exist, or shows the list
 * directly and finishes opening. In both cases it shows the friends image again.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.ShareListFamilyActivity;
import com.taobao.hupan.model.CrowdRelation;
import com.taobao.hupan.model.User;
import com.taobao.hupan.model.UserCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrowdMembersCallback extends ApiRequest {

    final ShareListFamilyActivity activity;

    public CrowdMembersCallback(ShareListFamilyActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject obj) {
        JSONObject temp = JsonUtils.getObjectFromObject(obj, "data");
        JSONArray array = JsonUtils.getArrayFromObject(temp, "members");
        if (array != null && array.length() > 0) {
            int size = array.length();
            ArrayList<CrowdRelation> crowdRelations = new ArrayList<CrowdRelation>();
            List<User> users1 = new ArrayList<User>();
            // Set to true only when at least one member arrives; this class never sets it to
            // false.
            activity.hasMember = true;
            
            for (int i = 0; i < size; i++) {
                JSONObject item = array.optJSONObject(i);
                CrowdRelation relation = new CrowdRelation();
                ModelJsonParser.parseCrowdRelation(item, relation);
                relation.setCrowdId(activity.mCrowd.getCrowdId());
                crowdRelations.add(relation);

                User user = new User();
                ModelJsonParser.parseUserProfile(item, user);
                users1.add(user);

            }

            List<User> users2 = new ArrayList<User>();
            for (User user : users1) {
                User cache = UserCache.getInstance().getUser(user.getUserId());
                if (cache == null) {
                    cache = new User();
                }
                // Users for whom the copy returns false are left out of the database write.
                if (CrowdDataHelper.copyNonFinalFields(user, cache)) {
                    users2.add(cache);
                }
            }

            DatabaseManager.getInstance().beginTransaction();
            try {
                DatabaseManager.getInstance().insert(CrowdRelation.class, crowdRelations);
                DatabaseManager.getInstance().replace(User.class, users2);
            } finally {
                // endTransaction runs in finally, so the transaction is closed even if the insert
                // or replace throws.
                DatabaseManager.getInstance().endTransaction();
            }
        }
    }

    @Override
    public String getUrl() {
        return activity.getString(R.string.url_crowdsmembsers, activity.mCrowd.getCrowdId());
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (activity.hasMember) {
            activity.request(0L, activity.mPageSize, false, 0, 0L);
        } else {
            activity.frameLayout.setVisibility(View.GONE);
            activity.mListView.setVisibility(View.VISIBLE);
            activity.openSuccess();
        }
        activity.mFriendsImage.setVisibility(View.VISIBLE);
    }
}
