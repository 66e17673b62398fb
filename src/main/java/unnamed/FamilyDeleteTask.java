/*
 * Handles the reply to removing a member from adapter.mFamilyCrowd, whose id also fills the
 * request URL. On success only the first entry of data.success is used. Its CrowdRelation row for
 * that crowd is deleted, the Topic rows of the crowd's type are cleared, and the user is dropped
 * from mFamilyList, after which the listener gets the new size. On failure the listener cancels
 * the delete before the base handling runs.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.adapter.FamilyManageAdapter;
import com.taobao.hupan.model.CrowdRelation;
import com.taobao.hupan.model.Topic;
import com.taobao.hupan.model.User;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamilyDeleteTask extends ApiRequest
{

    public FamilyDeleteTask(FamilyManageAdapter adapter, Context context)
    {
        super(context);
        this.adapter = adapter;
    }

    @Override
    public void onFailure(FailType failType, int statusCode,
            String errorResponse, JSONObject errorResponseJSON)
    {
        // The UI leaves its delete state first, then the base failure handling runs.
        adapter.mListener.cancelDelete();
        super.onFailure(failType, statusCode, errorResponse,
                errorResponseJSON);
    }

    @Override
    public void onSuccess(JSONObject json)
    {
        JSONObject data = JsonUtils.getObjectFromObject(json, "data");
        JSONArray uidList = JsonUtils.getArrayFromObject(data, "success");
        long userId = 0;
        boolean removed = false;
        if (uidList.length() > 0)
        {
            JSONObject obj = JsonUtils.getObjectFromArray(uidList, 0);
            if (obj != null)
            {
                userId = JsonUtils.getLongFromObject(obj, "user_id");
                String crowdRelationCond = "crowd_id="
                        + adapter.mFamilyCrowd.getCrowdId() + " and uid="
                        + userId;
                DatabaseManager.getInstance().delete(CrowdRelation.class,
                        crowdRelationCond, null);
                // Topics are deleted by crowd type, not crowd id, so every topic of that type
                // goes.
                String topicSQL = "crowd_type="
                        + adapter.mFamilyCrowd.getType();
                DatabaseManager.getInstance().delete(Topic.class, topicSQL,
                        null);
                // Linear search by id that removes only the first match and stops at once, so
                // removing during the loop skips nothing.
                for (int i = 0; i < adapter.mFamilyList.size(); i++)
                {
                    User user = adapter.mFamilyList.get(i);
                    if (user.getUserId() == userId)
                    {
                        adapter.mFamilyList.remove(i);
                        removed = true;
                        break;
                    }
                }
                // If the id isn't in the local list, the database rows are already gone, but the
                // list is left as it is and a failure toast is shown.
                if (removed)
                {
                    adapter.notifyDataSetChanged();
                    adapter.mListener.deleteFamily(adapter.mFamilyList.size());
                }
                else
                {
                    Toast.makeText(context, context.getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    @Override
    public String getUrl()
    {
        return context.getString(R.string.url_crowdsmembsers, adapter.mFamilyCrowd.getCrowdId());
    }

    final FamilyManageAdapter adapter;
}
