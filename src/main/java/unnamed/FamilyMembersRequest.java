/*
 * Fetches the members of the activity's family crowd and mirrors them both into the database and
 * into the family adapter's list. Each member object is parsed twice, once into a CrowdRelation
 * tagged with the crowd id and once into a User. The crowd's relation rows are replaced in one
 * transaction. The local list then drops members the server no longer returns, adds new ones, and
 * updates cached users, with new users inserted and changed ones updated in the database. An empty
 * or missing member array clears the list and shows a count of 0.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.FamilySpaceManagerActivity;
import com.taobao.hupan.model.CrowdRelation;
import com.taobao.hupan.model.User;
import com.taobao.hupan.model.UserCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamilyMembersRequest extends ApiRequest {

    final FamilySpaceManagerActivity mActivity;

    public FamilyMembersRequest(FamilySpaceManagerActivity activity, Context context) {
        super(context);
        mActivity = activity;
    }

    /**
     * Nothing runs when the request finishes.
     */
    @Override
    public void onFinish() {
    }

    @Override
    public String getUrl() {
        // The crowd id is formatted into the URL resource, so mFamilyCrowd must be set before the
        // request is sent.
        return mActivity.getString(R.string.url_crowdsmembsers, mActivity.mFamilyCrowd.getCrowdId());
    }

    @Override
    public void onSuccess(JSONObject response) {
        response = JsonUtils.getObjectFromObject(response, "data");
        JSONArray jsonArray = JsonUtils.getArrayFromObject(response, "members");
        if (jsonArray != null && jsonArray.length() > 0) {

            List<CrowdRelation> relationList = new ArrayList<CrowdRelation>();
            List<User> users = new ArrayList<User>();

            // A member entry parses to both a relation and a user, so the two lists have equal
            // length and the same order.
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                CrowdRelation crowdRelation = new CrowdRelation();
                ModelJsonParser.parseCrowdRelation(jsonObject, crowdRelation);
                crowdRelation.setCrowdId(mActivity.mFamilyCrowd.getCrowdId());
                relationList.add(crowdRelation);

                User user = new User();
                ModelJsonParser.parseUserProfile(jsonObject, user);
                users.add(user);
            }

            if (relationList.size() > 0) {
                // Deletes every relation row of this crowd and then inserts the new list, so the
                // table holds the server's list. endTransaction sits in finally, so the
                // transaction is closed even when the delete or insert throws.
                DatabaseManager.getInstance().beginTransaction();
                try {
                    String where = " crowd_id = " + mActivity.mFamilyCrowd.getCrowdId();
                    DatabaseManager.getInstance().delete(CrowdRelation.class, where, null);
                    DatabaseManager.getInstance().insert(CrowdRelation.class, relationList);
                } finally {
                    DatabaseManager.getInstance().endTransaction();
                }
            }

            if (relationList.size() > 0) {
                List<User> newFamilyUsers = new ArrayList<User>();
                List<User> updateFamilyUsers = new ArrayList<User>();
                List<User> datas = mActivity.mFamilyAdapter.getFamilyList();
                // Drop local members that are no longer in the server's list
                Iterator<User> dataIterator = datas.iterator();
                while (dataIterator.hasNext()) {
                    User data = dataIterator.next();
                    boolean isNewFamily = true;
                    for (User user : users) {
                        if (user.getUserId() == data.getUserId()) {
                            isNewFamily = false;
                            break;
                        }
                    }

                    if (isNewFamily) {
                        dataIterator.remove();
                    }
                }

                // A user missing from UserCache gets a new User that is added to the list and
                // queued for insert. A cached user is updated in place and is added to the list
                // if it is not already there.
                for (User user : users) {
                    User cache = UserCache.getInstance().getUser(user.getUserId());
                    User info = null;
                    if (null == cache) {
                        info = new User();
                        newFamilyUsers.add(info);
                        datas.add(info);
                    } else {
                        info = cache;
                        // User.equals compares user ids.
                        if (!datas.contains(info)) {
                            datas.add(info);
                        }
                    }

                    // A new user can land in both lists when the copy reports a change, so it is
                    // inserted first and then updated.
                    if (CrowdDataHelper.copyNonFinalFields(user, info)) {
                        updateFamilyUsers.add(info);
                    }
                }

                if (newFamilyUsers.size() > 0) {
                    DatabaseManager.getInstance().insert(User.class, newFamilyUsers);
                }

                if (updateFamilyUsers.size() > 0) {
                    DatabaseManager.getInstance().update(User.class, updateFamilyUsers);
                }

                // With members present, the button behind mgBtn is shown and the delete button is
                // hidden.
                mActivity.mgBtn.setVisibility(View.VISIBLE);
                mActivity.mDelButton.setVisibility(View.GONE);
            }
            // The count is taken after the list has been merged, so it matches what the adapter
            // shows.
            mActivity.mHeadText.setText(mActivity.getString(R.string.family_nums, mActivity.mFamilyAdapter.getFamilyList().size()));
        } else {
            // No members: syncFamily runs before the list is cleared, then the count shows 0 and
            // both buttons are hidden.
            mActivity.syncFamily();
            mActivity.mFamilyAdapter.getFamilyList().clear();
            mActivity.mHeadText.setText(mActivity.getString(R.string.family_nums, 0));
            mActivity.mgBtn.setVisibility(View.GONE);
            mActivity.mDelButton.setVisibility(View.GONE);
        }
        // Runs on both branches, so the list redraws after every successful response.
        mActivity.mFamilyAdapter.notifyDataSetChanged();
    }

}
