/*
 * Processes the reply to a crowd confirmation for one message. Each user in data.success is
 * rebuilt from its JSON, cached profile fields are filled in, and one CrowdRelation is collected
 * per crowd id that user lists. The relations and users are then saved in bulk, and data.crowd, if
 * present, is stored as a Crowd. Last, the message is marked, retitled, re-timed, saved and
 * redrawn. Crowd type 1 selects the family strings and type 2 the lover strings; type 2 also
 * clears the adapter's memory.
 */
package unnamed;

import android.widget.Toast;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.adapter.MessageAdapter;
import com.taobao.hupan.model.Crowd;
import com.taobao.hupan.model.CrowdRelation;
import com.taobao.hupan.model.Message;
import com.taobao.hupan.model.User;
import com.taobao.hupan.model.UserCache;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrowdConfirmTask extends ApiRequest
{
    public CrowdConfirmTask(MessageAdapter adapter, Message message)
    {
        super(adapter.mContext);
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onSuccess(JSONObject json)
    {
        JSONObject data = JsonUtils.getObjectFromObject(json, "data");
        JSONArray confirmUserArray = JsonUtils.getArrayFromObject(data,
                "success");
        // Relations and users are saved only when at least one user was confirmed. A missing or
        // empty success array skips straight to the crowd block.
        if (confirmUserArray != null && confirmUserArray.length() > 0)
        {
            ArrayList<CrowdRelation> relations = new ArrayList<CrowdRelation>();
            // Sized to the reply so the whole array can be handed to the bulk replace after the
            // loop.
            User[] users = new User[confirmUserArray.length()];
            for (int i = 0; i < confirmUserArray.length(); i++)
            {
                users[i] = new User();
                JSONObject userObject = confirmUserArray.optJSONObject(i);
                long uid = JsonUtils.getLongFromObject(userObject, "user_id");
                users[i].setUserId(uid);
                users[i].setAvatar(JsonUtils.getStringFromObject(userObject, "avatar"));
                users[i].setUserName(JsonUtils.getStringFromObject(userObject, "name"));
                users[i].setCoverUrl(JsonUtils.getStringFromObject(userObject, "cover_url"));
                users[i].setRelationStatus(JsonUtils.getIntFromObject(userObject, "relation_status"));

                // The reply carries only id, avatar, name, cover and relation status. When the
                // user is cached, the remaining profile fields are copied from the cached copy so
                // the saved User has them too; otherwise only the reply's five fields are set.
                User cachedUser = UserCache.getInstance().getUser(uid);
                if (cachedUser != null)
                {
                    users[i].setCreateNum(cachedUser.getCreateNum());
                    users[i].setCreateTime(cachedUser.getCreateTime());
                    users[i].setEmail(cachedUser.getEmail());
                    users[i].setFriend(cachedUser.getFriend());
                    users[i].setFriendReason(cachedUser.getFriendReason());
                    users[i].setFullName(cachedUser.getFullName());
                    users[i].setGender(cachedUser.getGender());
                    users[i].setIsSeeFriend(cachedUser.getIsSeeFriend());
                    users[i].setLikeNum(cachedUser.getLikeNum());
                    users[i].setMailCheck(cachedUser.isMailCheck());
                    users[i].setOutName(cachedUser.getOutName());
                    users[i].setOutSite(cachedUser.getOutSite());
                    users[i].setShortname(cachedUser.getShortname());
                    users[i].setType(cachedUser.getType());
                }

                JSONArray crowdArray = JsonUtils.getArrayFromObject(
                        userObject, "crowd_ids");
                // One relation per crowd id: a user listed with crowd_ids [10, 12] yields two
                // CrowdRelation objects with the same uid.
                if (crowdArray != null && crowdArray.length() > 0)
                {
                    for (int j = 0; j < crowdArray.length(); j++)
                    {
                        CrowdRelation relation = new CrowdRelation();
                        relation.setUid(uid);
                        // crowd_relation is read from the user object, not from each crowd entry,
                        // so every relation built for one user gets the same value.
                        relation.setRelationId(JsonUtils.getIntFromObject(
                                userObject, "crowd_relation"));
                        relation.setCrowdId(JsonUtils.getLongFromArray(
                                crowdArray, j));
                        relations.add(relation);
                    }
                }
            }
            // The second argument is true for every crowd type except 1.
            CrowdDataHelper.saveRelations(relations, message.getCrowdType() != 1);
            DatabaseManager.getInstance().replace(User.class,
                    Arrays.asList(users));
        }

        // time stays 0 when the reply has no crowd object, and the time > 0 check below then
        // leaves the message's own time untouched.
        long time = 0;
        JSONObject crowdObject = JsonUtils.getObjectFromObject(data, "crowd");
        if (crowdObject != null)
        {
            Crowd crowd = new Crowd();
            crowd.setCrowdId(JsonUtils.getIntFromObject(crowdObject, "crowd_id"));
            crowd.setCrowdName(JsonUtils.getStringFromObject(crowdObject, "crowd_name"));
            crowd.setCrowdCover(JsonUtils.getStringFromObject(crowdObject, "crowd_cover"));
            crowd.setType(JsonUtils.getIntFromObject(crowdObject, "type"));
            time = JsonUtils.getLongFromObject(crowdObject, "modify_time");
            crowd.setModifyTime(time);
            DatabaseManager.getInstance().replace(Crowd.class,
                    crowd.getContentValues());
        }

        // Gated on the same non-empty success array as the save above, not on whether a crowd
        // object came back.
        if (message != null && confirmUserArray != null
                && confirmUserArray.length() > 0)
        {
            message.setCrowdRelation(1);
            if (message.getCrowdType() == 1)
            {
                message.setText(context.getResources().getString(
                        R.string.finish_add_family));

            }
            else if (message.getCrowdType() == 2)
            {
                message.setText(context.getResources().getString(
                        R.string.finish_add_lover));
            }
            if (time > 0)
            {
                message.setTime(time);
            }

            DatabaseManager.getInstance().update(Message.class,
                    message.getContentValues());
            adapter.notifyDataSetChanged();

            // -1 means no toast, so crowd types other than 1 and 2 update the message without one.
            int toastId = -1;
            if (message.getCrowdType() == 1)
            {
                toastId = R.string.add_to_family_crowd_success;
            }
            else if (message.getCrowdType() == 2)
            {
                toastId = R.string.add_to_lover_crowd_success;
                adapter.clearMemory();
            }
            if (toastId != -1)
            {
                Toast.makeText(context, context.getString(toastId),
                        Toast.LENGTH_SHORT).show();
            }

            // The cached user the message belongs to gets relation status 0 and is written back;
            // if that user isn't cached, nothing changes.
            User user = UserCache.getInstance().getUser(message.getUserId());
            if (user != null)
            {
                user.setRelationStatus(0);
                DatabaseManager.getInstance().update(User.class,
                        user.getContentValues());
            }
        }
    }

    @Override
    public String getUrl()
    {
        return context.getString(R.string.url_hupan_crowds_confirm);
    }

    /**
     * Supplies the context and is refreshed after the message changes.
     */
    final MessageAdapter adapter;

    private Message message;

}
