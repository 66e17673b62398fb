/*
 * Loads the three push-notification flags from the push-message URL. It stores them on the
 * settings activity, sets each toggle's open or closed icon, and caches each flag as 1 or 0. The
 * cache keys are the same ones PushToggleCallback writes when a single toggle is changed.
 */
package unnamed;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.SettingsActivity;

import org.json.JSONObject;

public class PushMsgCallback extends ApiRequest {
    final SettingsActivity activity;

    public PushMsgCallback(SettingsActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public String getUrl() {
        return this.activity.getString(R.string.url_push_msg);
    }

    @Override
    public void onFailure(FailType failType, int code, String message, JSONObject response) {
    }

    @Override
    public void onSuccess(JSONObject response) {
        // Starts at 1 and becomes 0 only when receive_share is false, the same 1/0 mapping as the
        // other two flags.
        int shareValue = 1;
        JSONObject pushType = JsonUtils.getObjectFromObject(JsonUtils.getObjectFromObject(response, "data"), "push_type");
        this.activity.invited = JsonUtils.getBooleanFromObject(pushType, "invited");
        this.activity.reply = JsonUtils.getBooleanFromObject(pushType, "reply");
        this.activity.receive_share = JsonUtils.getBooleanFromObject(pushType, "receive_share");
        if(this.activity.reply) {
            this.activity.mReplyMe.setBackgroundResource(R.drawable.toggle_open);
        }
        else {
            this.activity.mReplyMe.setBackgroundResource(R.drawable.toggle_close);
        }

        // The key spelling "notify_replay_me" must match PushToggleCallback and whatever reads the
        // cache, so it is kept as it is.
        this.activity.mSp.edit().putInt("notify_replay_me", this.activity.reply ? 1 : 0).commit();
        if(this.activity.invited) {
            this.activity.mAddMe.setBackgroundResource(R.drawable.toggle_open);
        }
        else {
            this.activity.mAddMe.setBackgroundResource(R.drawable.toggle_close);
        }

        this.activity.mSp.edit().putInt("notify_add_me", this.activity.invited ? 1 : 0).commit();
        if(this.activity.receive_share) {
            this.activity.mShareToMe.setBackgroundResource(R.drawable.toggle_open);
        }
        else {
            this.activity.mShareToMe.setBackgroundResource(R.drawable.toggle_close);
        }

        if(!this.activity.receive_share) {
            shareValue = 0;
        }

        this.activity.mSp.edit().putInt("notify_share_to_me", shareValue).commit();
    }
}
