/*
 * Loads all friends for CheckFriendsActivity, saves them to the database and appends them sorted
 * to the activity's user lists. Each new id is seeded as unchecked in mCheckMap before the
 * adapter's sections are rebuilt. An empty friends array shows the no-friends texts and hides the
 * scroll view, and a missing array changes nothing.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.CheckFriendsActivity;
import com.taobao.hupan.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadFriendsTask extends ApiRequest{

    final CheckFriendsActivity activity;

    public LoadFriendsTask(CheckFriendsActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject json) {
        JSONObject dataObject = JsonUtils.getObjectFromObject(json, "data");
        JSONArray jsonArray = JsonUtils.getArrayFromObject(dataObject, "friends");
        if (jsonArray != null) {
            List<User> users = new ArrayList<User>();
            JSONObject data;
            for (int i = 0; i < jsonArray.length(); i++) {
                data = jsonArray.optJSONObject(i);
                User user = new User();
                ModelJsonParser.parseUserProfile(data, user);
                users.add(user);
            }
            if (users.size() > 0) {
                DatabaseManager.getInstance().replace(User.class, users);
                for (User user : users) {
                    // Ids already in the map keep their checked state; only new ids are added as
                    // false.
                    if (!activity.mCheckMap.containsKey(user.getUserId())) {
                        activity.mCheckMap.put(user.getUserId(), false);
                    }
                }
                // The batch is sorted by User's natural order, then added to both mUsers and
                // mTempUsers before sections are recomputed from loadDatas.
                Collections.sort(users);
                activity.mUsers.addAll(users);
                activity.mTempUsers.addAll(users);
                CheckFriendsAdapter.setSectionsFor(activity.adapter, activity.loadDatas());
                activity.adapter.notifyDataSetChanged();
                activity.mProgressBar.setVisibility(View.INVISIBLE);
            } else {
                activity.mNoFriendsText1.setVisibility(View.VISIBLE);
                activity.mNoFriendsText2.setVisibility(View.VISIBLE);
                activity.mProgressBar.setVisibility(View.INVISIBLE);
                activity.friendScrollView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public String getUrl() {
        return context.getString(R.string.url_all_friends);
    }
}
