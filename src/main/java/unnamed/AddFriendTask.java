/*
 * Handles the reply to an add-friend request started from a message row. The returned friend
 * profile is parsed, written to the database and the user cache, and the message at the stored
 * position gets new text when its type is 5 or 6. The adapter is then refreshed and a success
 * toast shown.
 */
package unnamed;

import android.widget.Toast;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.adapter.MessageAdapter;
import com.taobao.hupan.model.Message;
import com.taobao.hupan.model.User;
import com.taobao.hupan.model.UserCache;

import org.json.JSONObject;

public class AddFriendTask extends ApiRequest
{
    final MessageAdapter adapter;
    private long userId;
    /**
     * Index into adapter.mMessageList of the row that started the request. It is only read in
     * onSuccess, so the list must still hold that message at this index when the reply arrives.
     */
    private int position;

    public AddFriendTask(MessageAdapter adapter, long userId, int position)
    {
        super(adapter.mContext);
        this.adapter = adapter;
        this.userId = userId;
        this.position = position;
    }

    @Override
    public void onSuccess(JSONObject json)
    {
        JSONObject friendObject = JsonUtils.getObjectFromObject(
                JsonUtils.getObjectFromObject(json, "data"), "friend");
        User friend = new User();
        ModelJsonParser.parseUserProfile(friendObject, friend);
        DatabaseManager.getInstance().replace(User.class,
                friend.getContentValues());
        UserCache.getInstance().addUser(friend.getUserId(), friend);
        Message message = adapter.mMessageList.get(position);
        // Only types 5 and 6 get the new text and a database update; other messages are left as
        // they are, though the list is still refreshed.
        if (message != null && (message.getType() == 6 || message.getType() == 5))
        {
            message.setText(context.getString(R.string.contact_addme_text));
            DatabaseManager.getInstance().update(Message.class, message.getContentValues());
        }
        adapter.notifyDataSetChanged();
        Toast.makeText(context, context.getString(R.string.add_friend_success),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public String getUrl()
    {
        // userId is passed as the format argument of the URL string resource.
        return context.getString(R.string.url_circle_notice_add, userId);
    }
}
