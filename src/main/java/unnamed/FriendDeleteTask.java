/*
 * Handles the reply to deleting a friend. While the request runs, the id sits in
 * adapter.deleteLoadingList, added in onStart and removed in onFinish, with a redraw each time. On
 * success a positive data.user_id that matches exactly one local User sets its relation status to
 * 3 and deletes all its CrowdRelation rows. The first list item with that id is then dropped and
 * the listener gets the new size. A delete_fail toast appears when the local match count isn't one
 * or no list item has the id.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.adapter.FriendsAdapter;
import com.taobao.hupan.model.CrowdRelation;
import com.taobao.hupan.model.User;

import java.util.List;

import org.json.JSONObject;

public class FriendDeleteTask extends ApiRequest
{

    public FriendDeleteTask(FriendsAdapter adapter, Context context, String url, long userId)
    {
        super(context);
        this.adapter = adapter;
        this.url = url;
        this.userId = userId;
    }

    @Override
    public void onSuccess(JSONObject json)
    {
        JSONObject data = JsonUtils.getObjectFromObject(json, "data");
        Long deletedId = JsonUtils.getLongFromObject(data, "user_id");
        if (deletedId != null && deletedId > 0)
        {
            List<User> localUserList = DatabaseManager.getInstance().select(User.class, null,
                    "user_id=" + deletedId, null, null, null, null, null);
            // Requires exactly one matching row; zero or several matches leave the database
            // untouched.
            if (localUserList != null && localUserList.size() == 1)
            {
                localUserList.get(0).setRelationStatus(3);
                DatabaseManager.getInstance().update(User.class,
                        localUserList.get(0).getContentValues());
                String crowdRelationCond = "uid = "
                        + localUserList.get(0).getUserId();
                DatabaseManager.getInstance().delete(CrowdRelation.class,
                        crowdRelationCond, null);
            }
            else
            {
                Toast.makeText(context, context.getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
            }
        }
        boolean removed = false;
        // Matches on the Long's value, removes only the first hit and stops at once.
        for (int i = 0; i < adapter.itemList.size(); i++)
        {
            User user = adapter.itemList.get(i);
            if (user.getUserId() == deletedId.longValue())
            {
                adapter.itemList.remove(i);
                removed = true;
                break;
            }
        }
        if (removed)
        {
            adapter.notifyDataSetChanged();
            adapter.listener.deleteFriend(adapter.itemList.size());
        }
        else
        {
            Toast.makeText(context, context.getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onStart()
    {
        adapter.deleteLoadingList.add(userId);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFinish()
    {
        adapter.deleteLoadingList.remove(userId);
        adapter.notifyDataSetChanged();
    }

    @Override
    public String getUrl()
    {
        return url;
    }

    private String url = null;

    private long userId;

    final FriendsAdapter adapter;
}
