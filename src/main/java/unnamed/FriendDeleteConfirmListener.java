/*
 * On a dialog click, logs the confirm-button event, then sends a form through a FriendDeleteTask
 * whose URL embeds the friend's id. The form holds an empty DELETE field and a JSON data string.
 */
package unnamed;

import android.content.DialogInterface;

import com.taobao.hupan.R;
import com.taobao.hupan.adapter.FriendsAdapter;
import com.taobao.hupan.logtrack.HupanUserLogTrack;

public class FriendDeleteConfirmListener implements DialogInterface.OnClickListener
{

    public FriendDeleteConfirmListener(FriendsAdapter adapter, long userId)
    {
        this.adapter = adapter;
        this.userId = userId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        HupanUserLogTrack.recordEvent(adapter.mContext.getString(R.string.LogStat_DelConfirmBtn), adapter.mContext);
        FriendDeleteTask task;
        RequestParams params = new RequestParams();
        // Built by concatenation: for userId 42 the result is {"data":{"user_id":42,"type":0}}.
        StringBuffer data = new StringBuffer("{\"data\":{\"user_id\":");
        data.append(userId).append(",\"type\":");
        data.append(0).append("}}");
        String url = adapter.mContext.getString(R.string.url_operate_friends, userId);

        params.put("DELETE", "");
        params.put("data", data.toString());
        task = new FriendDeleteTask(adapter, adapter.mContext, url, userId);
        task.sendForm(params);
    }

    final long userId;
    final FriendsAdapter adapter;

}
