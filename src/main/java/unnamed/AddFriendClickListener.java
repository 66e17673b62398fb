/*
 * Handles a tap on a shake result's add-friend button. It logs a tracking event, stores the tapped
 * item on the activity, and sends a form through ShakeAddFriendCallback, which is given that
 * item's user id.
 */
package unnamed;

import android.view.View;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.ShakeActivity;
import com.taobao.hupan.logtrack.HupanUserLogTrack;
import com.taobao.hupan.model.ShakeItem;

public class AddFriendClickListener implements View.OnClickListener {
    final ShakeActivity.ShakeAdapter adapter;

    public AddFriendClickListener(ShakeActivity.ShakeAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        HupanUserLogTrack.recordEvent(this.adapter.activity.getString(R.string.LogStat_AddFriBtn), this.adapter.mContext);
        // The tapped item comes from the view's tag. It is kept on the activity, where
        // ShakeAddFriendCallback marks it as a friend.
        this.adapter.activity.mPositionItem = ((ShakeItem)view.getTag());
        // The body is always {"data":{"type":0}} and has no per-user fields. The user is
        // identified only by the id passed to the callback.
        String body = "{\"data\":{\"type\":0" + "}}";
        RequestParams params = new RequestParams();
        params.add("data", body);
        // An empty "PUT" entry is added beside the "data" entry in the same form.
        params.add("PUT", "");
        new ShakeAddFriendCallback(this.adapter, this.adapter.mContext, this.adapter.activity.mPositionItem.getUserId()).sendForm(params);
    }
}
